package com.cyvalor.climbing.trackingservice;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Receives updates from the tracking service.
 */
public interface TrackerObserver extends IInterface {
    /**
     * Reports the currently detected site.
     *
     * @param siteID   The {@link com.cyvalor.climbing.Mountain#id} of the
     *   current detected site.
     * @param changed  Indicates whether the site has just changed.
     * @param distance The distance reported by the site's tracker.
     * @throws RemoteException
     */
    void onSiteChanged(int siteID, boolean changed, float distance) throws RemoteException;

    /**
     * Triggered every time the tracker changes state.
     *
     * @param newState ordinal of the new {@link TrackingState}
     * @throws RemoteException
     */
    void onStateChanged(int newState) throws RemoteException;

    /**
     * Triggered when the tracker changes to RECORDING and indicates the time
     * when the recording of a track was started.
     *
     * @param startTime
     * @throws RemoteException
     */
    void onRecordingStarted(long startTime) throws RemoteException;

    /**
     * Receives the time between start and stop of a finished recording.
     *
     * @param duration  The elapsed time.
     * @throws RemoteException
     */
    void onElapsedTime(long duration) throws RemoteException;
}
