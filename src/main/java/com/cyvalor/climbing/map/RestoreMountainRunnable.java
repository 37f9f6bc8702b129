/*
 * Worker-thread task run on entering GPS mode; it posts a new selection of currentMountain back
 * onto the worker.
 */
package com.cyvalor.climbing.map;

final class RestoreMountainRunnable implements Runnable
  {
 	 RestoreMountainRunnable(MapViewActivity activity)
 	 {
 		 this.activity = activity;
 	 }

 	 private final MapViewActivity activity;
 	 
 	 @Override
 	 public final void run()
 	 {
 		 // Reselects the mountain last reported by onTrackingUpdate.
 		 activity.selectMountain(activity.currentMountain);
 	 }
   }
