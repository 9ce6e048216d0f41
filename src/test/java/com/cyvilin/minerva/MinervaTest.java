/*
 * Covers the embedding API: argument splitting, module registration and lookup by name and arity,
 * an execute that stops at the licence check, and value equality of the term classes.
 */
package com.cyvilin.minerva;

import static org.junit.Assert.*;

import org.junit.Test;

public class MinervaTest {
	@Test
	public void embeddingApiRegistersModulesSplitsArgumentsAndStopsAtTheLicenceCheck() throws Exception {
		Minerva minerva = new Minerva(new String[] {"-v", "--", "-v", "a"});
		// Arguments up to and including the first -- belong to the system. The rest belong to the
		// user program, even a later -v.
		assertArrayEquals(new String[] {"-v", "--"}, minerva.getSystemArguments());
		assertArrayEquals(new String[] {"-v", "a"}, minerva.getUserArguments());
		minerva.addInterface(new ApplicationTest.Hello());
		assertTrue(minerva.isDefined("hello", 1));
		assertFalse(minerva.isDefined("hello", 2));

		SplashCloser closer = new SplashCloser();
		try {
			minerva.execute("hello", new MinervaAtom("world"));
			fail("ran past the licence check");
		} catch (MinervaSystemError e) {
		}
		closer.join(5000);
		assertNotNull(closer.closed);
		assertEquals(1, minerva.getExitValue());
		assertFalse(minerva.is_daemon());
	}

	@Test
	public void termsAreEqualByValue() {
		MinervaTerm f = new MinervaCompound("f", new MinervaAtom("a"), new MinervaList(new MinervaLong(1), new MinervaAtom("[]")));
		assertEquals(f, new MinervaCompound("f", new MinervaAtom("a"), new MinervaList(new MinervaLong(1), new MinervaAtom("[]"))));
		assertNotEquals(f, new MinervaCompound("f", new MinervaAtom("b"), new MinervaAtom("[]")));
		// Two distinct String objects with equal text make equal MinervaObjects. The set lookup
		// therefore relies on equals and hashCode agreeing on the wrapped value rather than on
		// identity.
		java.util.HashSet set = new java.util.HashSet();
		set.add(new MinervaObject(new String("x")));
		assertTrue(set.contains(new MinervaObject(new String("x"))));
	}
}
