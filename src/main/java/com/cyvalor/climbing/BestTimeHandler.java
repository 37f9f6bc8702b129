package com.cyvalor.climbing;

import android.os.Handler;
import android.os.Message;

import com.cyvalor.climbing.trackingservice.TrackStorage;

final class BestTimeHandler extends Handler {
  final BestTimeThread thread;

  BestTimeHandler(BestTimeThread thread) {
    // Messages are handled on the thread's looper; getLooper waits until it is ready.
    super(thread.getLooper());
    this.thread = thread;
  }

  @Override
  public final void handleMessage(Message msg) {
    // msg.obj must be an Integer mountain id. The storage query runs on the background thread.
    int bestTime = TrackStorage.getShortestDuration(((Integer) msg.obj).intValue());
    if (this.thread.activity.bestTimeText != null) {
      // Views may only be changed on the UI thread.
      this.thread.activity.runOnUiThread(new TimeTextRunnable(this, bestTime));
    }
  }
}
