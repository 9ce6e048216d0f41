/*
 * Drives the launcher end to end. It builds a package and an archive on disk, starts Application
 * with command-line options, and checks by reflection that the properties, package labels, builtin
 * modules and user arguments reached the engine, and then that start stops at the licence check. A
 * second test checks that a bad option fails before any engine exists.
 */
package com.cyvilin.minerva;

import static org.junit.Assert.*;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cyvilin.minerva.minjar.MinJar;

public class ApplicationTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** A module of one predicate, hello/1, as a user writes it. */
	public static class Hello extends MinervaBuiltin {
		public Hello() {
			super(new MrvaBipDescr[] {new MrvaBipDescr("hello", 1)});
		}

		public Literal evaluate(int index) {
			return trueGoal(1);
		}
	}

	/**
	 * getDeclaredField sees only fields declared on the object's own class, not inherited ones.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
		return f;
	}

	@Test
	public void consoleCarriesOutItsOptionsThenStopsAtTheLicenceCheck() throws Exception {
		// a package defining greet/2, archived by MinJar with one property
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(tmp.getRoot(), "greet.mbc")))) {
			// Widths matter here: writeInt, writeShort and writeByte emit 4, 2 and 1 big-endian
			// bytes, and writeUTF writes a two-byte length before the text.
			out.writeInt(0x15061963); out.writeShort(6); out.writeShort(0); out.writeInt(2); out.writeInt(2);
			out.writeByte(0); out.writeUTF("greet");
			out.writeByte(6); out.writeInt(0); out.writeInt(2);
			out.writeInt(0); out.writeInt(0);
		}
		File msp = write("app.msp", "package.greet=greet.mbc\nfrom.archive=yes\n");
		new MinJar().generate(new String[] {"-p", tmp.getRoot().getPath(), msp.getPath()});
		File lic = write("lic.properties", "from.file=yes\n");

		Application app = new Application();
		// The words after the options, x and y, are kept as user arguments and are checked below.
		app.init(new String[] {"-v", "-p", lic.getPath(), "-c", new File(tmp.getRoot(), "app.mca").getPath(),
			"-b", Hello.class.getName(), "x", "y"});
		MinervaEngine engine = (MinervaEngine) field(app.minerva, "engine");
		assertEquals("yes", engine.translateName("from.file"));
		assertEquals("yes", engine.translateName("from.archive"));
		assertEquals("greet", Procedure.intern(engine, "greet", 2).getLabel());
		assertTrue(app.minerva.isDefined("hello", 1));
		// bipTable may hold spare slots, so only the first bipCount entries are read; the user
		// module Hello comes after all nine built-in modules.
		MrvaSysBip[] modules = (MrvaSysBip[]) field(engine, "bipTable");
		String names = "";
		for (int i = 0; i < (Integer) field(engine, "bipCount"); i++)
			names += modules[i].getClass().getSimpleName() + " ";
		assertEquals("StreamBuiltins BuiltinBlackboard AtomBuiltins StringBips ArithmeticBips ReflectBip "
			+ "ClauseDatabaseBips SocketBuiltin TimerBuiltin Hello ", names);
		assertArrayEquals(new String[] {"x", "y"}, app.minerva.getUserArguments());

		SplashCloser closer = new SplashCloser();
		try {
			app.start();
			fail("ran past the licence check");
		} catch (MinervaSystemError e) {
			assertTrue(e.toString().startsWith("system_error("));
		}
		closer.join(5000);
		assertNotNull(closer.closed);
		// An exit value of 1 is what the failed start leaves behind.
		assertEquals(1, app.getExitValue());
	}

	@Test
	public void wrongSyntaxValueFailsBeforeAnyEngineExists() throws Exception {
		Application app = new Application();
		try {
			app.init(new String[] {"-syntax", "wrong", "x"});
			fail();
		} catch (MinervaSystemError e) {
			assertTrue(e.toString().contains("wrong parameter"));
		}
		// minerva stays null, so the option was rejected before the engine was built.
		assertNull(app.minerva);
	}
}
