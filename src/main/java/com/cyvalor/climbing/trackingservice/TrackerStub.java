/*
 * Service-side dispatcher for the tracker interface. A subclass supplies setObserver and
 * clearObserver, and onTransact checks the token and calls them for codes 1 and 2. asInterface
 * hands back the local object when it lives in the same process, and a TrackerProxy otherwise.
 */
package com.cyvalor.climbing.trackingservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder stub that dispatches incoming calls to the tracker.
 */
public abstract class TrackerStub extends Binder implements Tracker {
    public TrackerStub() {
        this.attachInterface(this, "com.cyvalor.climbing.trackingservice.ITracker");
    }

    /**
     * Cast an IBinder object into an ITracker interface, generating a
     * proxy if needed.
     */
    public static Tracker asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.cyvalor.climbing.trackingservice.ITracker");
        // queryLocalInterface returns non-null only in the process that attached the interface, so
        // a caller in another process gets a TrackerProxy.
        if (((iin != null)) && ((iin instanceof Tracker))) {
            return ((Tracker) iin);
        }
        return new TrackerProxy(obj);
    }

    @Override
    public IBinder asBinder()
    {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.cyvalor.climbing.trackingservice.ITracker");
                return true;
            }

            case 1: {
                data.enforceInterface("com.cyvalor.climbing.trackingservice.ITracker");
                // The observer arrives as a binder. If it belongs to this process, its local
                // object is used directly; otherwise it is wrapped in a TrackerObserverProxy so
                // callbacks go back over binder.
                IBinder observerBinder = data.readStrongBinder();
                TrackerObserver trackerObserver;
                if (observerBinder == null) {
                    trackerObserver = null;
                } else {
                    IInterface iin = observerBinder.queryLocalInterface("com.cyvalor.climbing.trackingservice.ITrackerObserver");
                    trackerObserver = (iin != null && iin instanceof TrackerObserver)
                            ? (TrackerObserver) iin : new TrackerObserverProxy(observerBinder);
                }
                this.setObserver(trackerObserver);
                reply.writeNoException();
                return true;
            }

            case 2: {
                data.enforceInterface("com.cyvalor.climbing.trackingservice.ITracker");
                this.clearObserver();
                reply.writeNoException();
                return true;
            }
        }
        // Unknown codes go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
