/*
 * When a mountain is chosen in the spinner, first resets the activity if it is flagged for reset.
 * It then looks the mountain up by its displayed name, makes it current and feeds it to the slope
 * graph. It shows the length in whole metres and queues the mountain's id to requestHandler for
 * the best-time lookup.
 */
package com.cyvalor.climbing;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

final class MountainSelectedListener implements AdapterView.OnItemSelectedListener {
    final ClimbingSlopeActivity activity;

    MountainSelectedListener(ClimbingSlopeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view,
                                     int position, long id) {
        if (activity.needsReset) {
            ClimbingSlopeActivity.reset(activity);
        }
        Mountain mountain = activity.mountains.getMountainByName((String) this.activity.mountainAdapter.getItem(position));
        // A name with no matching mountain leaves the current mountain and the views unchanged.
        if (mountain != null) {
            activity.currentMountain = mountain;
            activity.slopeGraph.setMountain(mountain);
            // The cast truncates, so 1234.9 shows as 1234m.
            activity.distanceText.setText((int) mountain.getLength() + "m");
            // The lookup happens on BestTimeThread.
            Message msg = activity.requestHandler.obtainMessage();
            msg.obj = Integer.valueOf(mountain.id);
            activity.requestHandler.sendMessage(msg);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {

    }
}
