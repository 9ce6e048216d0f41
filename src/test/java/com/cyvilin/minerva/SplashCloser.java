package com.cyvilin.minerva;

import java.awt.Frame;
import java.awt.event.WindowEvent;

/** Closes the next licence splash that shows, as a user would, and keeps it for inspection. */
final class SplashCloser extends Thread {
	volatile LicenseSplash closed;
	static final java.util.Set handled = java.util.Collections.synchronizedSet(new java.util.HashSet());

	SplashCloser() {
		setDaemon(true);
		start();
	}

	public void run() {
		for (int i = 0; i < 1200 && closed == null; i++) {
			Frame[] frames = Frame.getFrames();
			for (int j = 0; j < frames.length; j++) {
				// a splash closed by an earlier closer may still be hiding; one still in its
				// constructor may look shown before it has its listener (both synchronized)
				if (frames[j] instanceof LicenseSplash && frames[j].isShowing()
						&& frames[j].getWindowListeners().length > 0 && handled.add(frames[j])) {
					closed = (LicenseSplash) frames[j];
					closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING));
					return;
				}
			}
			try {
				sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
