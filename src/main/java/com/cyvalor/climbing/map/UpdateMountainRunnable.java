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
  		 task.activity.heightLabel.setHeightText(new StringBuilder()
  				 .append((int) mountain.elevation).append("m").toString());
  		 task.activity.mountainText.setText(mountain.name);

  		 // Shows the full length truncated, so 4200.7 becomes "4200m". The graph distance restarts
  		 // at 0 until onTrackingUpdate reports progress.
  		 task.activity.distanceText.setText(new StringBuilder()
  				 .append((int) mountain.getLength()).append("m").toString());
  		 task.activity.slopeGraph.setMarkerPosition(0f);
  	 }
    }
