/*
 * Runs on the UI thread to write a shortest duration, formatted by the activity, into the
 * activity's best-time text view.
 */
package com.cyvalor.climbing;

import android.widget.TextView;

final class TimeTextRunnable implements Runnable {
  final BestTimeHandler handler;
  private final int seconds;

  TimeTextRunnable(BestTimeHandler handler, int seconds) {
    this.handler = handler;
    this.seconds = seconds;
  }

  @Override
  public final void run() {
    TextView view = this.handler.thread.activity.bestTimeText;
    view.setText(ClimbingSlopeActivity.formatTime(seconds));
  }
}
