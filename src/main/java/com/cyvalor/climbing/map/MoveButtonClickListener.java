/*
 * Sends clicks on the satellite/move button to toggleMode; the resulting onModeChanged then sets
 * the button's visibility.
 */
package com.cyvalor.climbing.map;

import android.view.View;

final class MoveButtonClickListener implements View.OnClickListener
   {

	   MoveButtonClickListener(MapViewActivity activity)
      {
   		 this.activity = activity;
      }
   	
	   private final MapViewActivity activity;
   	
        @Override
        public final void onClick(final View v)
        {
       	 // onModeChanged hides this button in GPS mode.
       	 activity.toggleMode();
        }
    }
