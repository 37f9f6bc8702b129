package com.cyvalor.climbing.overlay;

import android.os.HandlerThread;

/**
 * A thread that has an associated message loop.
 * The loop is used to process incoming requests.
 */
final class LooperThread extends HandlerThread {
    final MountainOverlayManager manager;

    LooperThread(MountainOverlayManager manager) {
        super("MountainOverlayThread");
		this.manager = manager;
    }
}
