/*
 * Checks two engine parts on their own. The first is procedure interning, where one name and arity
 * always map to one Procedure whose key marks compounds built on it. The second is path
 * resolution, which opens a name from a search-path directory or from a zip archive and throws
 * FileNotFoundException when neither holds it.
 */
package com.cyvilin.minerva;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EngineCoreTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void internGivesOneProcedurePerNameAndArity() throws Exception {
		MinervaEngine e = new MinervaEngine(null, null, false, false, new String[0], new String[0]);
		Procedure p = Procedure.intern(e, "greet", 3);
		assertSame(p, Procedure.intern(e, Symbol.fromText(e, "greet"), 3));
		assertNotSame(p, Procedure.intern(e, "greet", 2));
		// The key is the bitwise complement of the procedure's order shifted left two places. For
		// order 5 that is ~5 << 2 = -24.
		assertEquals(~p.order << 2, Procedure.keyOf(e, "greet", 3));
		assertEquals("greet", ((Symbol) p.deref()).getText());
		assertEquals(3, p.getArity());
		assertFalse(p.hasKind());
		// a compound built on the key carries the procedure as its functor
		int t = e.allocStructure("greet", 3);
		assertSame(p, e.getLiteral(t));
	}

	@Test
	public void pathResolverLooksInTheArchiveThenAlongTheSearchPath() throws Exception {
		File one = tmp.newFolder("one"), two = tmp.newFolder("two");
		Files.write(new File(two, "a.txt").toPath(), "file".getBytes());
		File zip = new File(tmp.getRoot(), "z.mca");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("b.txt"));
			out.write("entry".getBytes());
		}
		// The path lists one before two, and only two holds a.txt, so the lookup must go past an
		// empty directory. b.txt exists only in the archive.
		PathResolver resolver = new PathResolver(one + File.pathSeparator + two, File.pathSeparatorChar);
		ZipResourceLoader archive = new ZipResourceLoader(zip.getPath());
		try (InputStream in = resolver.openFromBundle(archive, null, "a.txt")) {
			assertEquals("file", new String(in.readAllBytes()));
		}
		try (InputStream in = resolver.openFromBundle(archive, null, "b.txt")) {
			assertEquals("entry", new String(in.readAllBytes()));
		}
		try {
			resolver.openFromBundle(archive, null, "c.txt");
			fail();
		} catch (FileNotFoundException expected) {
		}
	}
}
