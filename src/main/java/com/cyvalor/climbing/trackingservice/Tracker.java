/*
 * Binder interface through which a client attaches or detaches the observer of tracking updates.
 */
package com.cyvalor.climbing.trackingservice;

import android.os.IInterface;
import android.os.RemoteException;

public interface Tracker extends IInterface {
    void setObserver(TrackerObserver trackerObserver) throws RemoteException;

    void clearObserver() throws RemoteException;
}
