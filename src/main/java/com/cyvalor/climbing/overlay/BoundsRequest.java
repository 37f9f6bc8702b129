package com.cyvalor.climbing.overlay;

import com.cyvalor.climbing.Coordinate;

/**
 * A request for the mountains of a map view region, bounded by two
 * Coordinate corners. It is queued by the mountain overlay manager.
 */
final class BoundsRequest {
	/**
	 * Holds the corners and flag as they were when queued. The manager's own fields may change
	 * afterwards.
	 */
	public Coordinate southWest;
	public Coordinate northEast;
	public boolean zoomedIn;
	final MountainOverlayManager owner;
	
	public BoundsRequest(MountainOverlayManager theOwner, Coordinate sw, Coordinate ne, boolean zoomedIn) {
		owner = theOwner;
		southWest = sw;
		northEast = ne;
		this.zoomedIn = zoomedIn;
	}
}
