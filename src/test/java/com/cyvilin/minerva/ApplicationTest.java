package com.cyvilin.minerva;

import static org.junit.Assert.*;

import org.junit.Test;

public class ApplicationTest {
	@Test
	public void consoleStopsAtTheLicenceCheck() throws Exception {
		Application app = new Application();
		app.init(new String[] {"-v", "x", "y"});
		SplashCloser closer = new SplashCloser();
		try {
			app.start();
			fail("ran past the licence check");
		} catch (MinervaSystemError e) {
			System.out.println("refused: " + e);
		}
		closer.join(5000);
		assertNotNull(closer.closed);
		assertEquals(1, app.getExitValue());
	}
}
