/*
 * Receiving side of the observer interface: a Binder that a client subclasses to implement the
 * four callbacks. Its onTransact unpacks each incoming transaction and calls the matching method.
 */
package com.cyvalor.climbing.trackingservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class TrackerObserverStub extends Binder implements TrackerObserver {

    public TrackerObserverStub() {
        // Registering itself under the descriptor lets queryLocalInterface return this object
        // within the same process, so callers there skip the proxy.
        this.attachInterface(this, "com.cyvalor.climbing.trackingservice.ITrackerObserver");
    }

    @Override
    public IBinder asBinder()
    {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            // Answers descriptor queries with the interface descriptor string.
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.cyvalor.climbing.trackingservice.ITrackerObserver");
                return true;
            }
            case 1: {
                // enforceInterface checks the token the proxy wrote first and throws on a
                // mismatch; the arguments are then read in exactly the order they were written.
                data.enforceInterface("com.cyvalor.climbing.trackingservice.ITrackerObserver");
                this.onSiteChanged(data.readInt(), data.readInt() != 0, data.readFloat());
                reply.writeNoException();
                return true;
            }

            case 2: {
                data.enforceInterface("com.cyvalor.climbing.trackingservice.ITrackerObserver");
                this.onStateChanged(data.readInt());
                reply.writeNoException();
                return true;
            }

            case 3: {
                data.enforceInterface("com.cyvalor.climbing.trackingservice.ITrackerObserver");
                this.onRecordingStarted(data.readLong());
                reply.writeNoException();
                return true;
            }

            case 4: {
                data.enforceInterface("com.cyvalor.climbing.trackingservice.ITrackerObserver");
                this.onElapsedTime(data.readLong());
                reply.writeNoException();
                return true;
            }
        }
        // Unknown codes fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
