/*
 * Drives the clause database builtins by predicate index on a bare engine. Each call writes its
 * arguments and then a continuation atom into cells 0 upward, runs the builtin, and checks the
 * goal it returns and the cells it leaves bound. All tests share the engine, the builtins object
 * and the continuation atom made in the constructor.
 */
package com.cyvilin.minerva;

import static org.junit.Assert.*;

import org.junit.Test;

public class ClauseDatabaseBipsTest {
	MinervaEngine e;
	ClauseDatabaseBips d = new ClauseDatabaseBips();
	int k;

	public ClauseDatabaseBipsTest() throws Exception {
		e = new MinervaEngine(null, null, false, false, new String[0], new String[0]);
		e.addInterface(d);
		e.stackTop = 256; // the machine keeps cells 0..255 for arguments
		k = e.encodeAtom("k");
	}

	/** Places the arguments and the continuation in cells 0.. and runs predicate index. */
	Literal run(int index, int... args) throws Exception {
		for (int i = 0; i < args.length; i++)
			e.setCell(i, args[i]);
		// The continuation always follows the last argument, so with two arguments it lands in
		// cell 2 and with one in cell 1.
		e.setCell(args.length, k);
		return d.evaluate(index);
	}

	int p(int a, int b) throws Exception {
		return e.allocNamed("p", a, b);
	}

	String cell(int i) {
		return e.toString(e.derefCell(i));
	}

	@Test
	public void dynamicProcedure() throws Exception {
		int a = e.encodeAtom("a"), b = e.encodeAtom("b");
		assertSame(e.trueGoal, run(0, e.encodeAtom("p"), e.fromLong(2)));
		// The procedure is looked up as p/3, one more than the count of 2 passed to index 0.
		Procedure proc = e.getFunctor("p", 3);
		assertEquals(3, proc.getKind());
		assertEquals(110, e.getCode()[proc.getAddress()]);

		assertSame(e.trueGoal, run(2, p(a, e.fromLong(1))));
		assertSame(e.trueGoal, run(1, e.allocNamed(":-", p(b, e.fromLong(2)), e.encodeAtom("q"))));
		// the bound first argument selects one clause: a fact, then a rule
		assertSame(e.unify5Goal, run(3, p(a, e.newVar()), e.newVar()));
		assertEquals("p(a,1)", cell(1));
		assertEquals("true", cell(3));
		assertSame(e.unify5Goal, run(3, p(b, e.newVar()), e.newVar()));
		assertEquals("p(b,2)", cell(1));
		assertEquals("q", cell(3));

		// Index 5 leaves the clause count in cell 0, 2 for p(a,1) and p(b,2), and a group in cell
		// 3. That group and position 0 then go to index 6, which yields the first clause.
		assertSame(e.unify5Goal, run(5, p(e.newVar(), e.newVar()), e.newVar(), e.newVar()));
		assertEquals("2", cell(0));
		int group = e.derefCell(3);
		assertSame(e.unify5Goal, run(6, p(e.newVar(), e.newVar()), e.newVar(), group, e.fromLong(0)));
		assertEquals("p(b,2)", cell(1)); // added at the front
		assertSame(e.trueGoal, run(7, group, e.fromLong(0)));
		assertSame(e.dynretractGoal, run(4, p(e.newVar(), e.newVar()), e.newVar()));
		assertEquals("1", cell(2));
		// After index 4 the group is read afresh from cell 3, and its first clause is now p(a,1).
		assertSame(e.unify5Goal, run(6, p(e.newVar(), e.newVar()), e.newVar(), e.derefCell(3), e.fromLong(0)));
		assertEquals("p(a,1)", cell(1));

		assertSame(e.trueGoal, run(8, p(a, a)));
		// After index 8 on p(a,a), no clause with first argument a is found, so index 3 fails.
		assertSame(e.failGoal, run(3, p(a, e.newVar()), e.newVar()));

		// the machine's dispatch of a call: the count is that of the group handed on
		run(2, p(a, e.fromLong(1)));
		run(2, p(b, e.fromLong(2)));
		run(2, p(e.newVar(), e.fromLong(3)));
		// Cell 0 holds the goal and cell 1 the continuation, which is the layout emitCall reads.
		e.setCell(0, p(a, e.newVar()));
		e.setCell(1, k);
		assertSame(e.dyncallGoal, ((MethodResolver) proc.getHandler()).emitCall(e));
		assertEquals("2", cell(1));
	}

	@Test
	public void nonAtomName() throws Exception {
		try {
			// The name must be an atom, so 7 raises the error and fail() is never reached.
			run(0, e.fromLong(7), e.fromLong(2));
			fail();
		} catch (MinervaException x) {
			assertEquals("type_error(atom)", x.toString());
		}
	}
}
