/*
 * Tests term input and output, both as characters and in binary form. tokens feeds text through
 * openReader and the get_token builtin until end_of_file, so the same text can be compared under
 * the byte scanner and the char scanner. A binary test round-trips a term through TermWriter and
 * TermReader, with a shared-atom table that renames an atom. Another test checks that closing a
 * TermReader and sweeping frees a literal it read. The last test checks which atoms writeTerm
 * quotes.
 */
package com.cyvilin.minerva;

import static org.junit.Assert.*;

import java.io.*;
import org.junit.Test;

public class TermIoTest {
	final MinervaEngine e;

	public TermIoTest() throws Exception {
		e = new MinervaEngine(null, null, false, false, new String[0], new String[0]);
		e.stackTop = 255; // terms go above the 256 argument cells, as in a run
	}

	/** Reads every token of text through get_token/4, as "token@line:column". */
	private String tokens(String text, boolean charScanner) throws Exception {
		// charScanner chooses between the two scanners; the assertion confirms openReader returned
		// the kind asked for.
		Reader r = e.openReader(new ByteArrayInputStream(text.getBytes("UTF-8")), "t.pl", "UTF-8", charScanner);
		assertTrue(r instanceof TermScanner && (r instanceof CharScanner) == charScanner);
		StreamBuiltins sb = new StreamBuiltins(null, false, null, null, null);
		e.addInterface(sb);
		StringBuilder b = new StringBuilder();
		for (String t = ""; !t.equals("end_of_file"); ) {
			e.setCell(0, e.encodeGeneric(r));
			// Each call passes the reader as a generic term in cell 0. Index 21 leaves the token
			// in cell 0, the column in cell 2 and the line in cell 4.
			assertSame(e.unify7Goal, sb.evaluate(21));
			t = e.toString(e.derefCell(0));
			b.append(' ').append(t);
			if (t.startsWith("error")) b.append('@').append(e.toLongChecked(e.derefCell(4))).append(':').append(e.toLongChecked(e.derefCell(2)));
		}
		return b.toString();
	}

	@Test
	public void scannersReadAClauseAndLocateAnError() throws Exception {
		String text = "p(X, Ωb) :- X = 'it''s' , q\n , Y is 1.5e3+0'a, L = [1|_T].\n% c\n/* */ 'oops";
		String expected = " atom(p) '(' variable('X') ',' #('Ωb') ')' atom(:-) variable('X') atom(=) atom('it\\'s') ',' atom(q) ','"
			+ " variable('Y') atom(is) number(1500.0) atom(+) number(97) ',' variable('L') atom(=) '[' number(1) '|'"
			+ " variable('_T') ']' fullstop error(quote)@4:7 end_of_file";
		// # marks the one token the scanners differ on: Ωb is a variable for the byte scanner and
		// an atom for the char scanner. 1.5e3 gives 1500.0, and 0'a gives 97.
		assertEquals(expected.replace("#", "variable"), tokens(text, false));
		// above 0xff the char scanner takes every char as a lower-case letter
		assertEquals(expected.replace("#", "atom"), tokens(text, true));
		// '&' is graphic, as for writeq, and '%' ends a graphic atom
		assertEquals(" atom(&&) atom(+) atom(b) end_of_file", tokens("&& +% c\n b", false));

		// get_token/3 reads the current input and gives Token, Line and Column in that order
		StreamBuiltins sb = new StreamBuiltins(null, false, null, null, null);
		e.addInterface(sb);
		e.setCell(0, e.encodeGeneric(e.openReader(new ByteArrayInputStream("\n  foo".getBytes()), "t.pl", null, false)));
		// Index 47 is called with the reader in cell 0 before get_token/3, which reads the current
		// input; its result is not checked.
		sb.evaluate(47);
		int t = e.newVar(), l = e.newVar(), c = e.newVar();
		e.setCell(0, t); e.setCell(1, l); e.setCell(2, c);
		// Results come as pairs of cells: the token in 0 with t in 1, the column in 2 with c in 3,
		// and the line in 4 with l in 5.
		assertSame(e.unify7Goal, sb.evaluate(20));
		assertEquals("atom(foo)", e.toString(e.derefCell(0)));
		assertEquals(t, e.derefCell(1));
		assertEquals(c, e.derefCell(3));
		assertEquals(l, e.derefCell(5));
	}

	@Test
	public void binaryTermsKeepSharedVariablesAndRelocatedLiterals() throws Exception {
		// x occurs both in arg 0 and inside ''(x, -300), so the reader must give both places the
		// same new variable.
		int x = e.newVar();
		int t = e.allocNamed("f", new int[] {x, e.encodeAtom(""), e.allocNamed("", x, e.fromLong(-300)),
			e.fromLong(1L << 40), e.fromDouble(2.5), e.fromLong(70000), e.encodeAtom("here"), e.newVar()});
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		TermWriter w = new TermWriter(e, bytes);
		// "here" is shared entry 0, and the reader's table maps entry 0 to "there", so the atom
		// comes back renamed.
		w.addShared(e.getAtom("here"), 0);
		w.writeTerm(t);
		w.close();
		TermReader r = new TermReader(e, new ByteArrayInputStream(bytes.toByteArray()), new int[] {e.encodeAtom("there")});
		int u = r.readNext();
		assertEquals("f(_A,'',''(_A,-300),1099511627776,2.5,70000,there,_B)",
			e.toString(u).replaceAll("_" + e.getArgRef(0, u), "_A").replaceAll("_" + e.getArgRef(7, u), "_B"));
		// The term read back gets fresh variables, not x itself.
		assertNotEquals(x, e.getArgRef(0, u));
		assertEquals("end_of_file", e.getAtomName(r.readNext()));
	}

	@Test
	public void closingAReaderReleasesTheLiteralsItRead() throws Exception {
		// After readInstruction the atom "gone" exists. Closing the reader and sweeping must clear
		// its literal slot.
		TermReader r = new TermReader(e, new ByteArrayInputStream(new byte[] {1, 0, 4, 'g', 'o', 'n', 'e'}));
		r.readInstruction();
		Literal gone = e.getAtom("gone");
		r.close();
		e.sweep();
		assertNull(e.literals[gone.order]);
	}

	@Test
	public void writeTermQuotesOnlyAtomsThatAreNotPlain() throws Exception {
		// Each atom is written twice. The quoted form builds the line checked at the end, and the
		// unquoted form must give the name back unchanged.
		String[] names = {"abc_1", "aB", "a-b", "Abc", "_x", "", "a", "!", "A", ".", "+-", "=..", "/*", "[]", "{}", "[a]", "it's", "été"};
		StringBuilder b = new StringBuilder();
		for (String n : names) {
			StringWriter w = new StringWriter();
			e.writeTerm(w, e.encodeAtom(n), true);
			b.append(w).append(' ');
			w = new StringWriter();
			e.writeTerm(w, e.encodeAtom(n), false);
			assertEquals(n, w.toString());
		}
		assertEquals("abc_1 aB 'a-b' 'Abc' '_x' '' a ! 'A' '.' +- =.. '/*' [] {} '[a]' 'it\\'s' été ", b.toString());
	}
}
