/*
 * Runs Command for built-in file commands and for external programs, then checks the files, return
 * codes and captured output. run wraps the constructor with no working directory and no input
 * file. Its out argument names an output file, and append says whether that file is extended.
 * Refused commands throw, and refusal returns the exception's message.
 */
package com.cyvilin.minerva.make;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private String path(String name) {
		return new File(tmp.getRoot(), name).getPath();
	}

	private static int run(String out, boolean append, String... cmdline) throws Exception {
		// The constructor arguments are, in order: command line, working directory, input file,
		// output file and append flag.
		return new Command(cmdline, null, null, out, append).execute();
	}

	private static String read(String file) throws IOException {
		return new String(Files.readAllBytes(new File(file).toPath()));
	}

	private static void write(String file, String text) throws IOException {
		Files.write(new File(file).toPath(), text.getBytes());
	}

	@Test
	public void copiesMovesMakesAndDeletes() throws Exception {
		String a = path("a.txt"), b = path("b.txt"), d = path("d"), big = "B".repeat(3000);
		write(a, "A");
		write(b, big);
		// One mkdir call creates both d and d/sub, and returns 0.
		assertEquals(0, run(null, false, "mkdir", path("d/sub")));
		run(null, false, "copy", a, path("c.txt"));
		assertEquals("A", read(path("c.txt")));
		// With more than two arguments the last must be a directory, and each file is copied into
		// it.
		run(null, false, "copy", a, b, d);
		run(null, false, "copy", b, path("d/sub"));
		assertEquals("A" + big, read(path("d/a.txt")) + read(path("d/b.txt")));
		// Copying a directory copies its whole tree, so d2 gets a.txt and sub/b.txt.
		run(null, false, "copy", d, path("d2"));
		assertEquals("A" + big, read(path("d2/a.txt")) + read(path("d2/sub/b.txt")));
		// a leading '*' matches names by suffix in the current directory
		String sfx = ".cmdtest" + System.nanoTime();
		File cwdFile = new File("w" + sfx);
		try {
			write(cwdFile.getPath(), "W");
			run(null, false, "copy", "*" + sfx, d);
			assertEquals("W", read(path("d/w" + sfx)));
			run(null, false, "del", "*" + sfx);
			assertFalse(cwdFile.exists());
		} finally {
			cwdFile.delete();
		}
		run(null, false, "move", path("c.txt"), path("m.txt"));
		assertFalse(new File(path("c.txt")).exists());
		assertEquals("A", read(path("m.txt")));
		// del removes a directory with its contents and a plain file in one call.
		run(null, false, "del", path("d2"), path("m.txt"));
		assertFalse(new File(path("d2")).exists() || new File(path("m.txt")).exists());
	}

	private static String refusal(String... cmdline) {
		try {
			run(null, false, cmdline);
			// fail throws an AssertionError, which this catch does not take, so an accepted
			// command fails the test.
			fail("accepted " + String.join(" ", cmdline));
		} catch (Exception e) {
			return e.getMessage();
		}
		return null;
	}

	@Test
	public void refusesBadFileCommands() throws Exception {
		String a = path("a.txt");
		write(a, "A");
		assertEquals("illegal parameter count for copy command", refusal("copy", a));
		// The last of three arguments names nothing that exists, so it is not a directory.
		assertEquals("last argument of copy must be a directory", refusal("copy", a, a, path("x")));
		assertEquals("illegal parameter count for move command", refusal("move", a));
		assertEquals("could not rename the file", refusal("move", path("none"), path("x")));
		String d = tmp.getRoot().getPath();
		// mkdir on a directory that already exists is refused.
		assertEquals("could not create the directory " + d, refusal("mkdir", d));
	}

	@Test
	public void echoesAndConcatenates() throws Exception {
		String a = path("a.txt"), b = path("b.txt"), out = path("out.txt");
		write(a, "A");
		write(b, "B");
		// The first cat writes AB to out, and the appending one adds A, giving ABA.
		run(out, false, "cat", a, b);
		run(out, true, "cat", a);
		assertEquals("ABA", read(out));
		PrintStream stdout = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// System.out is replaced by a capture and restored in finally. echo writes each word
		// followed by a space and ends with a line separator; cat with no output file writes to
		// stdout.
		System.setOut(new PrintStream(captured, true));
		try {
			run(null, false, "echo", "hi", "there");
			run(null, false, "cat", a);
		} finally {
			System.setOut(stdout);
		}
		assertEquals("hi there " + System.lineSeparator() + "A", captured.toString());
	}

	@Test(timeout = 20000)
	public void runsExternalProgramWithRedirection() throws Exception {
		String in = path("in.txt"), out = path("out.txt");
		write(in, "data\n");
		// The canonical path is used because it is compared as text with pwd's output.
		String dir = tmp.newFolder("work").getCanonicalPath();
		// The script prints its working directory, copies stdin and exits with 3, which execute
		// returns.
		String[] script = {"sh", "-c", "pwd; cat; exit 3"};
		assertEquals(3, new Command(script, dir, in, out, false).execute());
		// without an input file the program's stdin is at end; append keeps the earlier output
		String[] more = {"sh", "-c", "cat; echo more"};
		assertEquals(0, new Command(more, null, null, out, true).execute());
		// The first run writes the directory and "data". The second run's cat reads nothing, so it
		// appends only "more".
		assertEquals(dir + "\ndata\nmore\n", read(out));
	}
}
