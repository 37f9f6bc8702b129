package com.cyvalor.climbing.overlay;

import android.os.Looper;

/**
 * A thread that has an associated message loop.
 * The loop is used to process incoming requests.
 */
final class LooperThread extends Thread {
    final MountainOverlayManager manager;

    LooperThread(MountainOverlayManager manager) {
        super();
		this.manager = manager;
    }

    @Override
    public final void run() {
        setName("MountainOverlayThread");
        Looper.prepare();
        // The handler is created on this thread after Looper.prepare, so its messages are handled
        // here. Until it is set, the manager queues no requests.
        manager.handler = new MessageHandler(this);
        Looper.loop();
    }
}
