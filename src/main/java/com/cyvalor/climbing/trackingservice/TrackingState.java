/*
 * onStateChanged sends the ordinal, so reordering these constants changes the values observers
 * receive.
 */
package com.cyvalor.climbing.trackingservice;

public enum TrackingState
{
	NONE,
	IDLE,
	RECORDING,
	READY
}
