/*
 * Client-side binder proxy that packs each TrackerObserver callback into a Parcel and sends it to
 * the remote observer as a blocking transaction. Each method writes the interface token, then its
 * arguments in the order TrackerObserverStub reads them. It uses the code the stub dispatches on:
 * 1 site changed, 2 state changed, 3 recording started, 4 elapsed time.
 */
package com.cyvalor.climbing.trackingservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class TrackerObserverProxy implements TrackerObserver {
    private IBinder remote;

    TrackerObserverProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final void onElapsedTime(long duration) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.cyvalor.climbing.trackingservice.ITrackerObserver");

            data.writeLong(duration);
            // With flags 0 the call blocks until the observer replies; readException then rethrows
            // any exception the remote side reported.
            remote.transact(4, data, reply, 0);
            reply.readException();
        } finally {
            // Both parcels come from a shared pool and are recycled in finally, which also runs
            // when transact throws.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    @Override
    public final void onRecordingStarted(long startTime) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.cyvalor.climbing.trackingservice.ITrackerObserver");

            data.writeLong(startTime);
            remote.transact(3, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void onSiteChanged(int siteID, boolean changed, float distance) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.cyvalor.climbing.trackingservice.ITrackerObserver");

            data.writeInt(siteID);
            // The flag travels as an int, 1 for true and 0 for false, and the stub treats any
            // nonzero value as true.
            data.writeInt((!changed) ? 0 : 1);
            data.writeFloat(distance);
            remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void onStateChanged(int newState) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.cyvalor.climbing.trackingservice.ITrackerObserver");

            data.writeInt(newState);
            remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
