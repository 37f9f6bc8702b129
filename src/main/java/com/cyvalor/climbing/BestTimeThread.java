package com.cyvalor.climbing;

import android.os.Looper;

final class BestTimeThread extends Thread {
  final ClimbingSlopeActivity activity;

  BestTimeThread(ClimbingSlopeActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    setName("SetBestTimeThread");
    // The handler has to be created after prepare() so that it handles messages on this thread.
    // loop() does not return.
    Looper.prepare();
    this.activity.requestHandler = new BestTimeHandler(this);
    Looper.loop();
  }
}
