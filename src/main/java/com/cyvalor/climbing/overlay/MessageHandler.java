/*
 * Runs on the LooperThread's looper, so each message is handled on that thread. Every message
 * reloads the manager's overlays using its current zoomedIn flag.
 */
package com.cyvalor.climbing.overlay;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {

	final LooperThread looperThread;

	MessageHandler(LooperThread looperThread)
  {
  	super(looperThread.getLooper());
  	this.looperThread = looperThread;
  }
  
  @Override
  public final void handleMessage(Message msg)
  {
  	BoundsRequest req = (BoundsRequest) msg.obj;
  	MountainOverlayManager manager = this.looperThread.manager;

  	MountainOverlayManager.loadOverlays(manager, manager.zoomedIn);
  }

}
