/*
 * Runs the command-line compiler twice. On a file, the licence splash is closed by a SplashCloser
 * and a system_error line is written. With no arguments, the compiler reports that a filename is
 * missing.
 */
package com.cyvilin.minerva;

import static org.junit.Assert.*;

import java.io.StringWriter;

import org.junit.Test;

public class CompilerTest {
	@Test
	public void compilerReportsTheLicenceRefusal() throws Exception {
		StringWriter err = new StringWriter();
		SplashCloser closer = new SplashCloser();
		assertFalse(new Compiler().compile(err, new String[] {"hello.min"}));
		closer.join(5000);
		assertNotNull(closer.closed);
		assertTrue(err.toString(), err.toString().startsWith("** compiler: system_error("));

		err = new StringWriter();
		assertFalse(new Compiler().compile(err, new String[0]));
		assertEquals("** compiler: filename expected\n", err.toString());
	}
}
