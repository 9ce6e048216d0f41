package com.cyvilin.minerva;

import static org.junit.Assert.*;

import java.io.StringWriter;

import org.junit.Test;

public class StringBipsTest {
	MinervaEngine e;
	StringBips b = new StringBips();

	public StringBipsTest() throws Exception {
		e = new MinervaEngine(null, null, false, false, new String[0], new String[0]);
		e.addInterface(b);
		e.stackTop = 256; // the machine keeps cells 0..255 for arguments
	}

	/** Runs predicate index on a compiled pattern, the given atoms and an unbound output. */
	String run(int index, String pattern, String... atoms) throws Exception {
		e.setCell(0, e.encodeAtom(pattern));
		e.setCell(1, e.newVar());
		e.setCell(2, e.encodeAtom("k"));
		assertSame(e.unify3Goal, b.evaluate(0));
		int compiled = e.derefCell(1);
		e.setCell(0, compiled);
		for (int i = 0; i < atoms.length; i++)
			e.setCell(i + 1, e.encodeAtom(atoms[i]));
		e.setCell(atoms.length + 1, e.newVar());
		e.setCell(atoms.length + 2, e.encodeAtom("k"));
		Literal goal = b.evaluate(index);
		if (goal == e.trueGoal || goal == e.failGoal)
			return goal == e.trueGoal ? "true" : null;
		assertSame(e.unify3Goal, goal);
		assertEquals("k", e.getAtomName(e.derefCell(2)));
		StringWriter w = new StringWriter();
		e.writeTerm(w, e.derefCell(1), false);
		return w.toString();
	}

	@Test
	public void groupsReplaceSplit() throws Exception {
		assertEquals("[12,ab]", run(5, "(%d+)-(%w+)", "id 12-ab 3-c"));
		assertNull(run(5, "(%d+)-", "none"));
		assertEquals("[[a,1],[b,2]]", run(4, "(%w)(%d)", "a1 b2"));
		assertEquals("a<1>b2", run(2, "(%d)", "a1b2", "<%1>", "false"));
		assertEquals("a<1>b<2>", run(2, "(%d)", "a1b2", "<%1>", "true"));
		assertEquals("[a,b,c]", run(3, ",%s*", "a, b,c"));
		assertEquals("true", run(1, "b+", "abbc"));
		assertNull(run(1, "b+", "ac"));
	}

	@Test
	public void wordBoundaries() throws Exception {
		assertEquals("[[a],[c]]", run(4, "%<(%w)", "ab cd"));
		assertEquals("[[b],[d]]", run(4, "(%w)%>", "ab cd"));
		assertEquals("true", run(1, "%>", "ab"));
		// empty matches replace without losing the text they pass
		assertEquals("^ab ^cd", run(2, "%<", "ab cd", "^", "true"));
		assertEquals("Xab", run(2, "^", "ab", "X", "true"));
	}

	@Test
	public void endAnchor() throws Exception {
		// a lone $ matches at the end of a text that is not empty
		assertEquals("ab;", run(2, "$", "ab", ";", "true"));
	}

	@Test
	public void caseIgnoredInClass() throws Exception {
		// %i applies to a character class as it does to literal text
		assertEquals("[AbC]", run(5, "%i([a-c]+)", "x AbC"));
	}

	@Test
	public void lookahead() throws Exception {
		// the rest of the pattern follows a lookahead that holds
		assertEquals("[3c]", run(5, "(?=%d)(%w+)", "ab 3c"));
	}

	@Test
	public void groupsInRepeats() throws Exception {
		// a group keeps the last repetition that stays in the match
		assertEquals("[a]", run(5, "(a|b)+c", "xabac"));
		assertEquals("[b]", run(5, "(%w)*1", "ab1"));
		assertEquals("[b]", run(5, "(?:<(%w)>%s*)+", "<a> <b> and"));
	}

	@Test(timeout = 20000)
	public void emptyRepetition() throws Exception {
		// a repetition that matches empty does not repeat forever, greedy or reluctant
		assertEquals("true", run(1, "(a*)*b", "aab"));
		assertNull(run(1, "(?:a?)*?c", "b"));
	}

	@Test
	public void malformedPattern() throws Exception {
		try {
			run(1, "(a", "a");
			fail();
		} catch (MinervaException x) {
			assertEquals("regexp_syntax_error() expected, column=3)", x.toString());
		}
	}
}
