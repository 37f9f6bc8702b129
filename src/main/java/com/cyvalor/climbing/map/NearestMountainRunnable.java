package com.cyvalor.climbing.map;

import android.location.Location;

import com.cyvalor.climbing.Coordinate;

final class NearestMountainRunnable implements Runnable
  {
 	 NearestMountainRunnable(MapViewActivity activity, Location loc)
 	 {
 		 this.activity = activity;
 		 this.location = loc;
 	 }

 	 final MapViewActivity activity;
 	 
 	 private final Location location;
 	 
 	 /**
 	  * Auto-selects only while nothing is selected, so later fixes never override a choice. It
 	  * takes the first getClosestMountainIds result; an empty result changes nothing.
 	  */
 	 @Override
 	 public final void run()
 	 {
 		 // workerThread handler
				if (activity.mountainId == -1) {

					final int next[] = activity.mountains
							.getClosestMountainIds(new Coordinate(location.getLatitude(),
									location.getLongitude()));
					if (next.length > 0)
						new SelectMountainRunnable(activity, next[0]).run();
				}

 	 }
   }
