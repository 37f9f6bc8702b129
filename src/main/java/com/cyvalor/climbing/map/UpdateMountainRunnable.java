package com.cyvalor.climbing.map;

import com.cyvalor.climbing.Mountain;

final class UpdateMountainRunnable implements Runnable
   {
  	 UpdateMountainRunnable(SelectMountainRunnable task, final int oldMountainId, final Mountain next)
  	 {
  		 this.task = task;
  		 this.oldMountainId = oldMountainId;
  		 this.mountain = next;
  	 }

  	 final SelectMountainRunnable task;
    
  	 private final Mountain mountain;
    
  	 private final int oldMountainId;
  	 
  	 /**
  	  * Unhighlighting before highlighting keeps a reselected mountain highlighted.
  	  */
  	 @Override
  	 public final void run()
  	 {
  		 // map events run on ui thread
  		 task.activity.slopeOverlay.unhighlight(oldMountainId);
  		 task.activity.slopeOverlay.highlight(task.activity.mountainId);
  		 task.activity.slopeGraph.setMountain(mountain);
  		 task.activity.heightLabel.setHeightText((int) mountain.elevation + "m");
  		 task.activity.mountainText.setText(mountain.name);

  		 // Shows the full length truncated, so 4200.7 becomes "4200m". The graph distance restarts
  		 // at 0 until onTrackingUpdate reports progress.
  		 task.activity.distanceText.setText((int) mountain.getLength() + "m");
  		 task.activity.slopeGraph.setMarkerPosition(0f);
  	 }
    }
