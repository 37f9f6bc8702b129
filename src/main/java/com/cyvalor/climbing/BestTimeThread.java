/*
 * Named looper thread on which BestTimeHandler runs shortest-duration lookups for the held
 * activity.
 */
package com.cyvalor.climbing;

import android.os.HandlerThread;

final class BestTimeThread extends HandlerThread {
  final ClimbingSlopeActivity activity;

  BestTimeThread(ClimbingSlopeActivity activity) {
    super("SetBestTimeThread");
    this.activity = activity;
  }
}
