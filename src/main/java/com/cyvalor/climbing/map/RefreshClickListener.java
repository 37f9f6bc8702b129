/*
 * Recenters the map on the selected mountain when clicked; with mountainId at -1 the map stays
 * put.
 */
package com.cyvalor.climbing.map;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener
    {
    	 RefreshClickListener(MapViewActivity activity)
    	 {
    		 this.activity = activity;
    	 }

    	 private final MapViewActivity activity;
    	 
         @Override
         public final void onClick(final View v)
         {
        	 activity.centerOnMountain(activity.mountainId);
         }
     }
