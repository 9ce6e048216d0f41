/*
 * Runs the GUI entry point two ways, on this thread and on a separate program thread. Each run
 * checks that the licence splash appears, that a system_error reaches stderr once the splash is
 * closed, and that the frame holding the Gui applet is showing. Standard error is swapped for a
 * buffer around each run and restored in a finally block. The remaining tests call GUI builtins by
 * index on an engine and check the AWT objects they produce.
 */
package com.cyvilin.minerva;

import static org.junit.Assert.*;

import com.cyvilin.minerva.gui.Gui;
import com.cyvilin.minerva.gui.MinervaGui;
import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class GuiJobTest {
	@Test
	public void guiStopsAtTheLicenceCheckThenShowsItsFrame() throws Exception {
		SplashCloser closer = new SplashCloser();
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setErr(new PrintStream(buf, true));
		try {
			Gui.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		closer.join(5000);
		assertNotNull(closer.closed);
		assertTrue(buf.toString(), buf.toString().contains("system_error"));
		Frame shown = shownGuiFrame();
		assertNotNull(shown);
		shown.dispose();
	}

	@Test
	public void guiShowsItsFrameWhileTheProgramRuns() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setErr(new PrintStream(buf, true));
		// Gui.main runs on its own thread so that this thread can find the splash and close it
		// itself.
		Thread program = new Thread() {
			public void run() {
				Gui.main(new String[0]);
			}
		};
		Frame shown = null;
		try {
			program.start();
			LicenseSplash splash = null;
			// Polls up to 1200 times at 50 ms apart, about 60 seconds, for a showing
			// LicenseSplash. Adding the frame to SplashCloser's shared handled set claims it, so a
			// frame already taken elsewhere is skipped.
			for (int i = 0; i < 1200 && splash == null; i++) {
				Frame[] frames = Frame.getFrames();
				for (int j = 0; j < frames.length; j++)
					if (frames[j] instanceof LicenseSplash && frames[j].isShowing() && SplashCloser.handled.add(frames[j]))
						splash = (LicenseSplash) frames[j];
				if (splash == null)
					Thread.sleep(50);
			}
			assertNotNull(splash);
			// The interpreter thread waits on the splash: the frame must already show.
			shown = shownGuiFrame();
			// A window-closing event dismisses the splash, which lets the program thread go on to
			// the licence error. The join then waits up to 10 seconds.
			splash.dispatchEvent(new WindowEvent(splash, WindowEvent.WINDOW_CLOSING));
			program.join(10000);
		} finally {
			System.setErr(err);
		}
		assertFalse(program.isAlive());
		assertTrue(buf.toString(), buf.toString().contains("system_error"));
		assertNotNull(shown);
		shown.dispose();
	}

	/** The showing frame that holds a Gui applet, or null. */
	private static Frame shownGuiFrame() {
		Frame shown = null;
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
			if (frames[i].isShowing() && frames[i].getComponentCount() == 1 && frames[i].getComponent(0) instanceof Gui)
				shown = frames[i];
		return shown;
	}

	/** Runs op with the given atom arguments and an output variable; the output value lands in cell 1. */
	private static int run(MinervaEngine e, MinervaGui gui, int op, String arg) throws Exception {
		// Two fresh variables follow the optional atom, so cell 1 is always an unbound variable
		// before the call.
		int i = 0;
		if (arg != null)
			e.setCell(i++, e.encodeAtom(arg));
		e.setCell(i++, e.newVar());
		e.setCell(i, e.newVar());
		gui.evaluate(op);
		return e.derefCell(1);
	}

	@Test
	public void guiBuiltinsCreateFrameCanvasAndColourByName() throws Exception {
		MinervaEngine e = new MinervaEngine(null, null, false, false, new String[0], new String[0]);
		MinervaGui gui = new MinervaGui();
		e.addInterface(gui);
		assertEquals("MinGuiFrame", e.toObject(run(e, gui, 31, null)).getClass().getSimpleName());
		assertEquals("MinGuiCanvas", e.toObject(run(e, gui, 9, null)).getClass().getSimpleName());
		// An unknown colour name is not an error: the output is bound to the atom null.
		assertSame(Color.red, e.toObject(run(e, gui, 139, "red")));
		assertEquals("null", e.getAtomName(run(e, gui, 139, "mauve")));
	}

	/** Runs op on the given input cells; an output value lands in cell 1. */
	private static void runOn(MinervaEngine e, MinervaGui gui, int op, int[] cells) throws Exception {
		// Only the given cells are written, and cells beyond them keep whatever earlier calls left
		// there.
		for (int i = 0; i < cells.length; i++)
			e.setCell(i, cells[i]);
		gui.evaluate(op);
	}

	@Test
	public void frameCreatedWithASizeIsPackedToThatSize() throws Exception {
		MinervaEngine e = new MinervaEngine(null, null, false, false, new String[0], new String[0]);
		MinervaGui gui = new MinervaGui();
		e.addInterface(gui);
		// Index 32 makes a frame from a width and a height. Index 33 is then run on that frame,
		// after which its size is 300 by 200.
		runOn(e, gui, 32, new int[] { e.fromLong(300), e.fromLong(200) });
		Frame frame = (Frame) e.toObject(e.derefCell(1));
		runOn(e, gui, 33, new int[] { e.encodeGeneric(frame) });
		assertEquals(new Dimension(300, 200), frame.getSize());
		frame.dispose();
	}

	@Test
	public void panelCreatedWithASizeKeepsItInALayout() throws Exception {
		MinervaEngine e = new MinervaEngine(null, null, false, false, new String[0], new String[0]);
		MinervaGui gui = new MinervaGui();
		e.addInterface(gui);
		runOn(e, gui, 30, new int[] { e.fromLong(120), e.fromLong(80) });
		Component panel = (Component) e.toObject(e.derefCell(1));
		Frame frame = new Frame();
		frame.add(panel, BorderLayout.CENTER);
		// pack() sizes the frame from preferred sizes, so the panel ends up 120 by 80 only if
		// index 30 made that its preferred size.
		frame.pack();
		assertEquals(new Dimension(120, 80), panel.getSize());
		frame.dispose();
	}

	@Test
	public void choiceGetItemGivesTheLabelAtTheIndex() throws Exception {
		MinervaEngine e = new MinervaEngine(null, null, false, false, new String[0], new String[0]);
		MinervaGui gui = new MinervaGui();
		e.addInterface(gui);
		Choice choice = new Choice();
		choice.add("alpha");
		choice.add("beta");
		// The index is zero-based, so 1 picks the second label, beta.
		runOn(e, gui, 26, new int[] { e.encodeGeneric(choice), e.fromLong(1) });
		assertEquals("beta", e.getAtomName(e.derefCell(1)));
	}
}
