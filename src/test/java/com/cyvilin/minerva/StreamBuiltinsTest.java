/*
 * Drives StreamBuiltins directly by predicate index. Each call puts its arguments into the
 * engine's argument cells with setCell, calls evaluate, and reads results back with derefCell.
 * evaluate answers with one of the engine's goal literals: trueGoal, failGoal, or unify3Goal. For
 * unify3Goal, the tests check a result in cell 0 next to the caller's variable in cell 1. The
 * helpers open and readXml wrap opening a stream and parsing XML from it. The tests cover writing,
 * reading back and closing a text file, XML parsing, and object streams. Failures arrive as
 * MinervaException and are checked by their text.
 */
package com.cyvilin.minerva;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StreamBuiltinsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	MinervaEngine e;
	StreamBuiltins s = new StreamBuiltins(null, false, null, null, null);

	public StreamBuiltinsTest() throws Exception {
		e = new MinervaEngine(null, null, false, false, new String[0], new String[0]);
		e.addInterface(s);
		e.stackTop = 256; // terms above the argument cells, as callForeign starts
	}

	/** open(Name, Mode, S, Options) and returns S. */
	int open(String name, String mode, int options) throws Exception {
		// Index 50 is open: cells 0 to 3 take the name, the mode, the stream variable and the
		// options list, and cell 4 is set to nil.
		e.setCell(0, e.encodeAtom(name));
		e.setCell(1, e.encodeAtom(mode));
		int v = e.newVar();
		e.setCell(2, v);
		e.setCell(3, options);
		e.setCell(4, e.nilCode);
		// On success cell 0 holds the new stream, cell 1 the variable v it should bind, and cell 2
		// nil.
		assertSame(e.unify3Goal, s.evaluate(50));
		assertEquals(v, e.derefCell(1));
		assertEquals(e.nilCode, e.derefCell(2));
		return e.derefCell(0);
	}

	@Test
	public void writeReadBackAndClose() throws Exception {
		String file = new File(tmp.getRoot(), "t.txt").getPath();
		// Index 17 writes the term in cell 1 to the stream in cell 0, and index 51 closes the
		// stream in cell 0.
		int out = open(file, "write", e.getNil());
		e.setCell(0, out);
		e.setCell(1, e.allocNamed("f", e.encodeAtom("it's"), e.newListCell(e.fromLong(1), e.getNil())));
		assertSame(e.trueGoal, s.evaluate(17));
		e.setCell(0, out);
		assertSame(e.trueGoal, s.evaluate(51));

		int in = open(file, "read", e.getNil());
		e.setCell(0, in);
		int v = e.newVar();
		e.setCell(1, v);
		// Index 9 gives back the written text as an atom, with the quote escaped as written, and
		// fails once the file has nothing more.
		assertSame(e.unify3Goal, s.evaluate(9));
		assertEquals(v, e.derefCell(1));
		assertEquals("f('it\\'s',[1])", e.getAtomName(e.derefCell(0)));
		e.setCell(0, in);
		assertSame(e.failGoal, s.evaluate(9));
		e.setCell(0, in);
		assertSame(e.trueGoal, s.evaluate(51));

		// Closing an atom that names no open stream throws existence_error(stream).
		e.setCell(0, e.encodeAtom("nosuch"));
		try {
			s.evaluate(51);
			fail();
		} catch (MinervaException x) {
			assertEquals("existence_error(stream)", x.toString());
		}
	}

	/** read_xml(S, Doc) on an atom stream. */
	String readXml(String text) throws Exception {
		// With the atom option the given text itself is the stream's source. Index 59 parses it
		// into a document/3 term.
		e.setCell(0, open(text, "read", e.newListCell(e.encodeAtom("atom"), e.getNil())));
		int v = e.newVar();
		e.setCell(1, v);
		assertSame(e.unify3Goal, s.evaluate(59));
		assertEquals(v, e.derefCell(1));
		return e.toString(e.derefCell(0));
	}

	@Test(timeout = 10000)
	public void readXmlElementsAttributesText() throws Exception {
		// The entity in the attribute is decoded, and the blanks around " hi " are dropped,
		// leaving chardata(hi).
		assertEquals("document([],element(a,[=(x,'1 &')],[chardata(hi),element(b,[],[])]),[])",
			readXml("<a x='1 &amp;'> hi <b/></a>"));
		try {
			// An element left unclosed raises syntax_error.
			readXml("<a>hi");
			fail();
		} catch (MinervaException x) {
			assertEquals("syntax_error", x.getMessage());
		}
	}

	@Test(timeout = 10000)
	public void readXmlCommentAfterRootElement() throws Exception {
		// A comment after the root element is accepted and does not appear in the last list.
		assertEquals("document([],element(a,[],[]),[])", readXml("<a/>\n<!-- end -->\n"));
	}

	@Test(timeout = 10000)
	public void readXmlCharRefsAboveFFFFAndInPrivateUseArea() throws Exception {
		e.setCell(0, open("<a>&#x1F600;&#xE000;</a>", "read", e.newListCell(e.encodeAtom("atom"), e.getNil())));
		e.setCell(1, e.newVar());
		assertSame(e.unify3Goal, s.evaluate(59));
		// The path is document, then arg 1 (the root element), then arg 2 (its content list), then
		// the first item. Code point 0x1F600 becomes a surrogate pair, and 0xE000 stays one char.
		int chardata = e.getArgRef(0, e.getArgRef(2, e.getArgRef(1, e.derefCell(0))));
		assertEquals("\uD83D\uDE00\uE000", e.getAtomName(e.getArgRef(0, chardata)));
	}

	@Test
	public void objectStreamReadsTermsAndRefusesOtherClasses() throws Exception {
		String file = new File(tmp.getRoot(), "t.obj").getPath();
		// With the object option, index 58 writes whole terms: first a compound, then a Java Date
		// wrapped by encodeGeneric.
		int out = open(file, "write", e.newListCell(e.encodeAtom("object"), e.getNil()));
		e.setCell(0, out);
		e.setCell(1, e.allocNamed("f", e.encodeAtom("a"), e.newListCell(e.fromLong(1), e.getNil())));
		assertSame(e.trueGoal, s.evaluate(58));
		e.setCell(0, out);
		e.setCell(1, e.encodeGeneric(new java.util.Date(0)));
		assertSame(e.trueGoal, s.evaluate(58));
		e.setCell(0, out);
		assertSame(e.trueGoal, s.evaluate(51));

		int in = open(file, "read", e.newListCell(e.encodeAtom("object"), e.getNil()));
		e.setCell(0, in);
		e.setCell(1, e.newVar());
		// Index 57 reads the compound back intact. Reading the Date that follows is refused with
		// resource_error(read).
		assertSame(e.unify3Goal, s.evaluate(57));
		assertEquals("f(a,[1])", e.toString(e.derefCell(0)));
		e.setCell(0, in);
		e.setCell(1, e.newVar());
		try {
			s.evaluate(57);
			fail();
		} catch (MinervaException x) {
			assertEquals("resource_error(read)", x.toString());
		}
	}
}
