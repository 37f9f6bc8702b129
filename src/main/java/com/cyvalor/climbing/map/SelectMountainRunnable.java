/*
 * Worker-thread task that looks up the id. If the mountain exists, it becomes the activity's
 * selection, and the display change goes to the UI thread; unknown ids change nothing.
 */
package com.cyvalor.climbing.map;

import com.cyvalor.climbing.Mountain;

final class SelectMountainRunnable implements Runnable
   {
  	 SelectMountainRunnable(final MapViewActivity a, final int mountain_id)
  	 {
  		 this.activity = a;
  		 this.mountainId = mountain_id;
  	 }

  	 final MapViewActivity activity;
  	 private final int mountainId;
  	 
  	 @Override
  	 public final void run()
  	 {
  		 Mountain next = activity.mountains.getMountain(this.mountainId);
  		 
  		 if (next != null) {
  		 
  		 	/* highlight marker on ui thread */
  			 final int old_mountain = activity.mountainId;
  			 activity.mountainId = this.mountainId;
  		 activity.runOnUiThread(new UpdateMountainRunnable(this, old_mountain, next));
   		 
  		 }
  	 }
    }
