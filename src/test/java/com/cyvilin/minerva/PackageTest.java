/*
 * Builds an assembly input by hand, assembles it to pkg.mbc and archives it with MinJar together
 * with a property, then loads the archive into a fresh engine. The first test checks what the
 * archive index gives before the package is loaded: the property and foo/1 with only a label. It
 * then loads the package through the private loadPackage and checks the literal table and the
 * layout of the relocated code words. The second test checks that ZipResourceLoader reads entries
 * from a path and from an open stream alike.
 */
package com.cyvilin.minerva;

import static org.junit.Assert.*;

import com.cyvilin.minerva.minjar.MinJar;
import java.io.*;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PackageTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 30000)
	public void assembledPackageIsIndexedInAnArchiveAndLoadsFromIt() throws Exception {
		// Later records refer to literals by their index in write order: 0 is "foo", 2 is "lbl", 4
		// the long, 5 the double and 7 foo/2. The leading count of 8 equals the eight literal
		// records that follow.
		File dir = tmp.getRoot(), ass = new File(dir, "pkg.ass");
		try (DataOutputStream o = new DataOutputStream(new FileOutputStream(ass))) {
			o.writeInt(8); // literals
			o.writeByte(3); o.writeUTF("foo");
			o.writeByte(9); o.writeInt(0); o.writeByte(3); o.writeInt(2); // foo/3, labelled by entry 2
			o.writeByte(4); o.writeUTF("lbl");
			o.writeByte(7); o.writeInt(0); o.writeByte(1); o.writeInt(100); // foo/1, code at label 100
			o.writeByte(5); o.writeLong(1L << 40);
			o.writeByte(6); o.writeDouble(2.5);
			o.writeByte(2); // anonymous
			o.writeByte(8); o.writeInt(0); o.writeByte(2); // foo/2
			o.writeByte(2); o.writeByte(42); o.writeInt(7); // call foo/2
			// The 0-led records mark where labels 100 and 101 fall, so the call to foo/2 just
			// above ends up one word before foo/1's address.
			o.writeByte(0); o.writeInt(100);
			o.writeByte(2); o.writeByte(25); o.writeInt(2); // switch, two pairs:
			o.writeByte(1); o.writeInt(2); o.writeInt(100); // 'lbl', backward label
			o.writeByte(1); o.writeInt(0); o.writeInt(101); // foo, forward label
			o.writeByte(2); o.writeByte(14); o.writeInt(101); // forward branch
			o.writeByte(2); o.writeByte(42); o.writeInt(4);
			o.writeByte(0); o.writeInt(101);
			o.writeByte(2); o.writeByte(14); o.writeInt(100); // backward branch
			o.writeByte(2); o.writeByte(44); o.writeInt(5); // nothing to relocate
			o.writeByte(3);
		}
		new Assembler().assemble(ass.getPath(), new File(dir, "pkg.mbc").getPath());
		File msp = new File(dir, "a.msp"), mca = new File(dir, "a.mca");
		Files.write(msp.toPath(), "package.pkg=pkg.mbc\nauthor=me\n".getBytes());
		new MinJar().generate(new String[] {"-p", dir.getPath(), msp.getPath()});

		MinervaEngine e = new MinervaEngine(null, null, false, false, new String[0], new String[0]);
		e.loadArchive(mca.getPath());
		assertEquals("me", e.translateName("author"));
		// Before loadPackage runs, foo/1 is known only from the archive index: its label is the
		// package name and it has no kind yet.
		Procedure foo1 = Procedure.intern(e, "foo", 1);
		assertEquals("pkg", foo1.getLabel());
		assertFalse(foo1.hasKind());

		// loadPackage is private, so it is reached by reflection; the first call returns the
		// loader.
		Method load = MinervaEngine.class.getDeclaredMethod("loadPackage", String.class);
		load.setAccessible(true);
		ExecutableLoader l = (ExecutableLoader) load.invoke(e, "pkg");
		// extraTerms holds the eight literals in file order, each turned into an engine cell or a
		// procedure key.
		assertArrayEquals(new int[] {e.encodeAtom("foo"), Procedure.keyOf(e, "foo", 3), e.encodeAtom("lbl"),
			Procedure.keyOf(e, "foo", 1), e.fromLong(1L << 40), e.fromDouble(2.5), e.encodeAtom("_pkg.1"),
			Procedure.keyOf(e, "foo", 2)}, l.getDebugInfo().extraTerms);
		assertEquals("lbl", Procedure.intern(e, "foo", 3).getLabel());
		assertEquals(1, foo1.getKind());
		// Each code word keeps an opcode number in its low 7 bits and an operand above them, such
		// as an index into e.ints or a signed offset.
		int[] code = e.getCode();
		int pc = foo1.getAddress();
		assertEquals(Procedure.keyOf(e, "foo", 2), e.ints[code[pc - 1] >>> 7]);
		assertEquals(85, code[pc - 1] & 0x7f);
		// switch pairs hold the key's cell and the offset from the table start
		assertArrayEquals(new int[] {51 + (2 << 7), e.encodeAtom("lbl"), -3 + 2, e.encodeAtom("foo"), 2 + 4, 29 + (1 << 7)},
			Arrays.copyOfRange(code, pc, pc + 6));
		// From pc the words are: switch header, four pair words, forward branch, literal load,
		// then label 101 at pc+7. Pair offsets count from pc+1, so label 100 (pc) is -1 and label
		// 101 is 6. Branch offsets count from the next word, so pc+5 jumps by 1 to pc+7, and pc+7
		// jumps by -8 back to pc.
		assertEquals(e.fromLong(1L << 40), e.ints[code[pc + 6] >>> 7]);
		assertEquals(29 + (-8 << 7), code[pc + 7]);
		// Loading the same package a second time returns null.
		assertNull("loaded once", load.invoke(e, "pkg"));
	}

	@Test
	public void zipResourceLoaderReadsEntriesFromFileAndStream() throws Exception {
		// Seed 1 gives the same 3000 bytes on every run; the one-byte entry "a" sits beside them.
		byte[] big = new byte[3000];
		new Random(1).nextBytes(big);
		File zip = tmp.newFile("z.zip");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			z.putNextEntry(new ZipEntry("a")); z.write('A');
			z.putNextEntry(new ZipEntry("big")); z.write(big);
		}
		ZipResourceLoader[] loaders = {new ZipResourceLoader(zip.getPath()),
			new ZipResourceLoader(new FileInputStream(zip))};
		for (ZipResourceLoader r : loaders) {
			assertArrayEquals(big, r.openEntry("big").readAllBytes());
			assertEquals('A', r.openEntry("a").read());
			// An absent entry gives null, not an exception.
			assertNull(r.openEntry("none"));
		}
	}
}
