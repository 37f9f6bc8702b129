/*
 * Processes each GPS fix on the location thread. On the first fix, or after moving more than 300 m
 * since the last search, it looks up mountains within about 400 m and opens a MountainTracker
 * session for each one not already tracked. Every session then receives the fix, and sessions
 * scoring 0 are dropped. The active session is chosen with a switching margin, the tracking state
 * is derived from it, and the observer is told the current site.
 */
package com.cyvalor.climbing.trackingservice;

import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.cyvalor.climbing.Coordinate;
import com.cyvalor.climbing.Mountain;

import java.util.Vector;

import org.osmdroid.util.BoundingBoxE6;

final class LocationHandler extends Handler {
    final LocationThread thread;

    LocationHandler(LocationThread thread) {
        super(thread.getLooper());
        this.thread = thread;
    }

    @Override
    public final void handleMessage(Message msg) {
        PositionTracker tracker = thread.tracker;
        Location location = (Location)msg.obj;
        if (tracker.lastLocation == null || location.distanceTo(tracker.lastLocation) > 300) {
            tracker.lastLocation = location;
            Coordinate coord = new Coordinate(location.getLatitude(), location.getLongitude());
            // search box of about 400 m around the current position
            double lon = 400.0 / (111325.0 * Math.cos(Math.toRadians(location.getLatitude())));
            // This is about 400 m in latitude, since one degree is roughly 111325 m: 400 / 111325
            // ≈ 0.0036.
            double lat = 0.0036;
            final BoundingBoxE6 boundingBox = new BoundingBoxE6(coord.latitude + lat, coord.longitude + lon,
                    coord.latitude - lat, coord.longitude - lon);

            int[] mtnIds = tracker.database.getMountainIdsInBox(boundingBox);
            for (int id : mtnIds) {
                Mountain mtn = tracker.database.getMountain(id);
                if (mtn.minDistanceTo(coord) < 400.0F) {
                    boolean inSet = false;
                    for (MountainTracker session : tracker.sessions) {
                        if (session.mountain.id == mtn.id) {
                            inSet = true;
                            break;
                        }
                    }

                    if (!inSet) {
                        tracker.sessions.add(new MountainTracker(mtn, location, PositionTracker.appContext));
                    }
                }
            }
        }

        // Zero-score sessions are collected here and removed after the loop, because removing from
        // the Vector while iterating it would throw ConcurrentModificationException.
        Vector remove = new Vector();
        MountainTracker bestTracker = null;
        int score, bestScore = 0;
        for(MountainTracker track : tracker.sessions) {
            track.onLocation(location);
            score = track.getScore();
            if (score == 0) {
                remove.add(track);
            } else if (score > bestScore) {
                bestTracker = track;
                bestScore = score;
            }
        }

        tracker.sessions.removeAll(remove);

        // keep the active session unless another one scores clearly better
        if (tracker.activeSession != null) {
            // The active session is kept while it is still in the set and the best score is below
            // its score + 7. With an active score of 10, a best of 16 keeps it and a best of 17
            // switches. If the active session was removed, the best session takes over, possibly
            // null.
            if ((tracker.activeSession.getScore() + 7) > bestScore &&
                    tracker.sessions.contains(tracker.activeSession))
                bestTracker = tracker.activeSession;
            else
                tracker.activeSession = bestTracker;
        } else {
            tracker.activeSession = bestTracker;
        }

        if (bestTracker != null)
            if (bestTracker.measuring)
				tracker.setState(TrackingState.RECORDING);
			else if (bestTracker.isNearStart()) {
				tracker.setState(TrackingState.READY);
			} else {
				tracker.setState(TrackingState.IDLE);
			}
		else
			tracker.setState(TrackingState.IDLE);
		
		boolean siteChanged = false;
		
		if (tracker.activeSession != null) {
			// siteChanged is true only on the first report after the active session changes to a
			// different object.
			if (tracker.activeSession != tracker.lastReportedSession)
				siteChanged = true;
			
			TrackerObserver observer = tracker.service.getObserver();
			if (observer != null) {
				try {
					float distance = tracker.activeSession.getDistanceToMountain();
					observer.onSiteChanged(tracker.activeSession.mountain.id, siteChanged, distance);
				} catch (RemoteException e) {
					Log.d("PositionTracker", "RemoteException:  " + e);
				}
			}
			
			tracker.lastReportedSession = tracker.activeSession;
		}
	}
}
