package com.cyvalor.climbing.map;

import android.content.Intent;
import android.view.View;

import com.cyvalor.climbing.ClimbingSlopeActivity;

final class SlopeClickListener implements View.OnClickListener
     {
    	 SlopeClickListener(MapViewActivity activity)
    	 {
    		 this.activity = activity;
    	 }

    	 private final MapViewActivity activity;
    	 
         @Override
         public final void onClick(final View v)
         {
             final Intent intent = new Intent(activity,
                     ClimbingSlopeActivity.class);
  			 // The id is sent as a decimal string, the format MapViewActivity.onResume parses.
  			 // It is omitted when nothing is selected.
  			 if (activity.mountainId >= 0) {
  				intent.putExtra("mountain", "" + activity.mountainId);
  			 }             
             /* avoids multiple slope views */
             intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    		 activity.startActivity(intent);
         }
     }
