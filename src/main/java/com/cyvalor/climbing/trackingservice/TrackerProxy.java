/*
 * Client-side proxy for the tracker binder. setObserver sends the observer's binder with code 1,
 * and clearObserver sends only the token with code 2. Each call waits for the reply and rethrows
 * any remote exception.
 */
package com.cyvalor.climbing.trackingservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class TrackerProxy implements Tracker {
        private IBinder remote;

        TrackerProxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public final void clearObserver() throws RemoteException
        {
            // Parcels are taken from a pool and recycled in finally, so a failing transact still
            // returns them.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try
            {
                data.writeInterfaceToken("com.cyvalor.climbing.trackingservice.ITracker");
                this.remote.transact(2, data, reply, 0);
                reply.readException();
            }
            finally
            {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public final void setObserver(TrackerObserver observer) throws RemoteException
        {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try
            {
                data.writeInterfaceToken("com.cyvalor.climbing.trackingservice.ITracker");
                // A null observer is sent as a null binder, which TrackerStub turns back into a
                // null observer.
                data.writeStrongBinder((observer != null) ? observer.asBinder() : null);
                this.remote.transact(1, data, reply, 0);
                reply.readException();
            }
            finally
            {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public final IBinder asBinder()
        {
            return this.remote;
        }
    }
