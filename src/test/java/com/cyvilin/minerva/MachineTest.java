/*
 * Tests core machine operations directly: unification and \= reached through reflection on private
 * methods, the standard order of terms, encoding of Java arrays holding nulls, and reclaiming of
 * cells and literals by the array compactor and the literal sweep. All tests share one engine
 * whose stack top is set in the constructor.
 */
package com.cyvilin.minerva;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import org.junit.Test;

public class MachineTest {
	final MinervaEngine e;

	public MachineTest() throws Exception {
		e = new MinervaEngine(null, null, false, false, new String[0], new String[0]);
		e.stackTop = 255; // terms go above the 256 argument cells, as in a run
	}

	/** Calls unifyTerms(0, 1) or notUnifiable(0) (\=/2) on cells 0 and 1 set to a and b. */
	private boolean call(String name, int a, int b) throws Exception {
		boolean unify = name.equals("unifyTerms");
		// unifyTerms takes both cell indices, while notUnifiable is given only index 0. The two
		// terms sit in cells 0 and 1 either way.
		Method m = unify ? MinervaEngine.class.getDeclaredMethod(name, int.class, int.class)
			: MinervaEngine.class.getDeclaredMethod(name, int.class);
		m.setAccessible(true);
		e.setCell(0, a);
		e.setCell(1, b);
		return (Boolean) (unify ? m.invoke(e, 0, 1) : m.invoke(e, 0));
	}

	@Test
	public void unifiesBindsAndUndoesTheTrail() throws Exception {
		int x = e.newVar(), y = e.newVar(), z = e.newVar(), v = e.newVar();
		int a = e.allocNamed("f", x, e.allocNamed("k", e.encodeAtom("b")), e.allocNamed("g", y), z);
		int b = e.allocNamed("f", e.encodeAtom("a"), v, e.allocNamed("g", x), e.allocNamed("h", e.encodeAtom("c")));
		// \= unifies and undoes every binding it made, whatever the outcome
		assertFalse(call("notUnifiable", a, b));
		// h(X,X) against h(a,c) binds X to a before failing on c, so the check below shows that
		// this binding was undone too.
		assertTrue(call("notUnifiable", e.allocNamed("h", x, x), e.allocNamed("h", e.encodeAtom("a"), e.encodeAtom("c"))));
		assertTrue(e.isVar(x) && e.isVar(y) && e.isVar(z) && e.isVar(v));
		// Unification binds X to a, V to k(b), Y to X and Z to h(c), which gives
		// f(a,k(b),g(a),h(c)) on both sides.
		assertTrue(call("unifyTerms", a, b));
		assertEquals("f(a,k(b),g(a),h(c))", e.toString(a));
		assertEquals(e.toString(a), e.toString(b));
		// X is now bound to a, so g(X) cannot match g(b).
		assertFalse(call("unifyTerms", e.allocNamed("g", x), e.allocNamed("g", e.encodeAtom("b"))));
	}

	@Test
	public void comparesTermsInStandardOrder() throws Exception {
		// Terms are listed in ascending standard order: a variable, a float before integers,
		// integers by value, atoms, then compounds by arity, then by name, then by arguments from
		// left to right. For example, z/1 precedes a/2, and b(0,9,9) precedes b(1,1,0).
		int[] t = {e.newVar(), e.fromDouble(1.5), e.fromLong(-2), e.fromLong(1L << 40), e.encodeAtom("a"), e.encodeAtom("b"),
			e.allocNamed("z", e.encodeAtom("b")), e.allocNamed("a", e.fromLong(1), e.fromLong(1)),
			e.allocNamed("c", e.fromLong(0), e.fromLong(0)), e.allocNamed("b", e.fromLong(0), e.fromLong(9), e.fromLong(9)),
			e.allocNamed("b", e.fromLong(1), e.fromLong(1), e.fromLong(0)), e.allocNamed("b", e.fromLong(1), e.fromLong(1), e.fromLong(2))};
		// Every ordered pair is checked, so compareTerms must return exactly -1, 0 or 1, the
		// values Integer.compare gives.
		for (int i = 0; i < t.length; i++)
			for (int j = 0; j < t.length; j++)
				assertEquals(i + " " + j, Integer.compare(i, j), e.compareTerms(t[i], t[j]));
		// two float literals of one value are equal, as the interning probe meets its entry
		assertEquals(0, new DoubleLiteral(1.5).compareOrder(new DoubleLiteral(1.5)));
	}

	@Test
	public void javaArraysWithNullElementsEncodeTheNull() throws Exception {
		// A Java null at any depth of the array comes out as the atom null in the list.
		assertEquals("[[a,null],[]]", e.toString(e.encodeJavaArray(new Object[][] {{"a", null}, {}}, true)));
		assertEquals("[null,b]", e.toString(e.encodeJavaArray(new Object[] {null, "b"}, false)));
	}

	@Test
	public void compactorKeepsReachableCellsAndReleasesUnreferencedLiterals() throws Exception {
		Symbol live = e.getAtom("live_atom"), dead = e.getAtom("dead_atom");
		// root 0 -> f(live_atom, _) at 258; g(dead_atom) at 256 is unreachable
		int[] s = new int[300];
		s[0] = 258;
		s[256] = Procedure.keyOf(e, "g", 1);
		s[257] = e.encodeAtom(dead);
		s[258] = Procedure.keyOf(e, "f", 2);
		s[259] = e.encodeAtom(live);
		s[260] = 260;
		ArrayCompactor c = new ArrayCompactor(e, s, new int[8], new int[8], 260, 0, 0, -4);
		c.compact(1);
		c.collect(1);
		// Compaction slides f(live_atom,_) down by two over the dead g/1. The root becomes 256,
		// the structure occupies 256 to 258, and the self-reference now reads 258.
		assertEquals(258, c.getMaxIndex());
		assertEquals(256, s[0]);
		assertEquals(Procedure.keyOf(e, "f", 2), s[256]);
		assertEquals(e.encodeAtom(live), s[257]);
		assertEquals(258, s[258]);
		assertSame(live, e.literals[live.order]);
		assertNull(e.literals[dead.order]);
		assertTrue(c.getRemovedCount() > 0);
	}

	@Test
	public void sweepFreesUnmarkedLiterals() {
		Literal kept = e.getAtom("kept"), marked = e.getAtom("marked"), freed = e.getAtom("freed");
		// kept is retained and marked is marked, while freed has neither, so freed is the one the
		// first sweep drops.
		kept.retain();
		marked.mark();
		e.sweep();
		assertSame(kept, e.literals[kept.order]);
		assertSame(marked, e.literals[marked.order]);
		assertFalse(marked.isMarked());
		assertNull(e.literals[freed.order]);
		// the freed atom has left its table, and the mark lasts one sweep
		assertNotSame(freed, e.getAtom("freed"));
		// By this second sweep marked has lost its mark, so it is dropped this time.
		e.sweep();
		assertNull(e.literals[marked.order]);
	}
}
