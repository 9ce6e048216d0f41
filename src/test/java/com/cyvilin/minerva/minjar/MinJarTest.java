/*
 * Builds .mbc package files with a chosen header and literal table, and an .msp file that names
 * them. It then runs MinJar.generate and inspects the archive it writes: package copies, extra
 * files, a system.index of predicates and a properties entry. A second test checks that a wrong
 * magic, a wrong version and missing arguments are refused with specific messages.
 */
package com.cyvilin.minerva.minjar;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;
import java.util.Properties;
import java.util.zip.ZipFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MinJarTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Body lets each test write its own literal records between the header and the code section.
	 */
	interface Body { void write(DataOutputStream out) throws IOException; }

	/** Writes an .mbc header (magic, version, entry count, code size) and then the literal table. */
	private File mbc(String name, int magic, int major, int minor, int entries, Body body) throws IOException {
		File f = new File(tmp.getRoot(), name);
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
			out.writeInt(magic); out.writeShort(major); out.writeShort(minor);
			// The code size 2 matches the two zero words written after the body.
			out.writeInt(entries); out.writeInt(2);
			body.write(out);
			out.writeInt(0); out.writeInt(0); // code section
		}
		return f;
	}

	private String msp(String text) throws IOException {
		File f = new File(tmp.getRoot(), "app.msp");
		Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
		return f.getPath();
	}

	private static byte[] entry(ZipFile zip, String name) throws IOException {
		assertNotNull(name, zip.getEntry(name));
		try (InputStream in = zip.getInputStream(zip.getEntry(name))) { return in.readAllBytes(); }
	}

	@Test
	public void writesPackagesIndexFilesAndProperties() throws Exception {
		String dir = tmp.getRoot().getPath();
		// Nine records follow, matching the entry count of 9.
		File a = mbc("a.mbc", 0x15061963, 6, 0, 9, out -> {
			out.writeByte(0); out.writeUTF("foo");
			out.writeByte(1);
			out.writeByte(2); out.writeUTF("g");
			out.writeByte(3); out.writeLong(7);
			out.writeByte(4); out.writeDouble(1.5);
			out.writeByte(5); out.writeInt(0); out.writeByte(9);
			out.writeByte(7); out.writeInt(0); out.writeByte(3); out.writeInt(-1);
			out.writeByte(6); out.writeInt(0); out.writeInt(10 << 8 | 2); // foo/2 at code offset 10
			out.writeByte(6); out.writeInt(1); out.writeInt(1); // anonymous name: not indexed
		});
		// b.mbc carries version 5.3 and only a name literal; generate still copies it into the
		// archive.
		mbc("b.mbc", 0x15061963, 5, 3, 1, out -> { out.writeByte(0); out.writeUTF("x"); });
		Files.write(new File(dir, "logo.txt").toPath(), "LOGO".getBytes());
		// package.<name> names a package file, file.<archive path> copies a file in, and any other
		// key is kept as a property.
		String app = msp("package.a=a.mbc\npackage.b=b.mbc\nfile.img/logo.txt=logo.txt\nauthor=me\n");

		// -p names the directory inputs are read from. Without -o, the archive takes its name from
		// app.msp, giving app.mca.
		new MinJar().generate(new String[] {"-p", dir, app});

		try (ZipFile zip = new ZipFile(new File(dir, "app.mca"))) {
			assertArrayEquals(Files.readAllBytes(a.toPath()), entry(zip, "a.mbc"));
			entry(zip, "b.mbc");
			assertEquals("LOGO", new String(entry(zip, "img/logo.txt")));
			// one record for a (b has no predicates), then the terminating zero
			DataInputStream index = new DataInputStream(new ByteArrayInputStream(entry(zip, "system.index")));
			// The index holds a record count, then for each predicate the package name, the
			// predicate name, the arity byte and an int. After that the data ends.
			assertEquals(1, index.readInt());
			assertEquals("a", index.readUTF());
			assertEquals("foo", index.readUTF());
			assertEquals(2, index.readByte());
			assertEquals(0, index.readInt());
			assertEquals(-1, index.read());
			Properties props = new Properties();
			props.load(new ByteArrayInputStream(entry(zip, "properties")));
			// Only the key that is neither package. nor file. reaches the properties entry.
			assertEquals("{author=me}", props.toString());
		}
		// The temporary index file is gone once the archive is written.
		assertFalse(new File(dir, "index.tmp").exists());

		// an explicit -o wins over the name the .msp input gives
		File out = new File(dir, "other.mca");
		new MinJar().generate(new String[] {"-o", out.getPath(), "-p", dir, app});
		assertTrue(out.exists());
	}

	private String refusal(String... args) {
		try {
			new MinJar().generate(args);
			fail("generate accepted " + String.join(" ", args));
		} catch (Exception e) {
			return e.getMessage();
		}
		return null;
	}

	@Test
	public void refusesBadPackagesAndArguments() throws Exception {
		String dir = tmp.getRoot().getPath(), out = new File(dir, "out.mca").getPath();
		String app = msp("package.p=p.mbc\n");
		// This magic differs from the accepted one only in its last digit.
		mbc("p.mbc", 0x15061964, 6, 0, 0, o -> { });
		assertEquals("not a minerva executable", refusal("-p", dir, "-o", out, app));
		mbc("p.mbc", 0x15061963, 6, 1, 0, o -> { });
		// Minor version 1 is refused, and the message gives both the version found and the one
		// expected.
		assertEquals("wrong minerva-version 6.1 (6.0 expected)", refusal("-p", dir, "-o", out, app));
		assertEquals("missing names of input files", refusal("-o", out));
		// app.properties is not an .msp, so it gives no output name of its own, and there is no -o
		// either.
		assertEquals("missing name of output file", refusal("app.properties"));
	}
}
