/*
 * Background upload job started by HttpUtil.runAsync: makes sure an account id exists, sends a
 * pending nickname, then uploads unsent tracks.
 */
package com.cyvalor.climbing;

import android.util.Log;

import com.cyvalor.climbing.trackingservice.TrackStorage;

final class UploadRunnable implements Runnable {
  private final AccountInfo accountInfo;

  UploadRunnable(AccountInfo accountInfo) {
    this.accountInfo = accountInfo;
  }

  @Override
  public final void run() {
    // Get userId on background thread.
    Log.d("UploadTask", "Get userId: ");
    // May register over the network, hence this thread; the id is only logged here.
    long userId = accountInfo.getAccountId();
    Log.d("UploadTask", "Got userId: " + userId);
    accountInfo.sendNickIfNeeded();
    TrackStorage.uploadUnsent();
    Log.d("UploadTask", "doAsync done");
  }
}
