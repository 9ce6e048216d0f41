/*
 * Checks that a canvas ticker keeps calling redraw, that restarting it with a longer period reuses
 * the same thread, and that stopTicker ends the thread and clears the field.
 */
package com.cyvilin.minerva.gui;

import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class MinGuiTickerTest {
	@Test
	public void tickerRedrawsUntilStopped() throws Exception {
		final AtomicInteger redraws = new AtomicInteger();
		MinGuiCanvas canvas = new MinGuiCanvas(null) {
			public void redraw() { redraws.incrementAndGet(); }
		};
		canvas.startTicker(10);
		Thread.sleep(300);
		assertTrue(redraws.get() >= 3);
		MinGuiTicker ticker = canvas.ticker;
		canvas.startTicker(60000);
		assertSame(ticker, canvas.ticker);
		Thread.sleep(100);
		// With a 60 s period the count settles: taken after 100 ms, it must not change over the
		// next 200 ms.
		int slowed = redraws.get();
		Thread.sleep(200);
		assertEquals(slowed, redraws.get());
		canvas.stopTicker();
		ticker.join(1000);
		assertFalse(ticker.isAlive());
		assertNull(canvas.ticker);
	}
}
