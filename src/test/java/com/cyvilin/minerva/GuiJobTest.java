package com.cyvilin.minerva;

import static org.junit.Assert.*;

import com.cyvilin.minerva.gui.Gui;
import com.cyvilin.minerva.gui.MinervaGui;
import java.awt.Color;
import java.awt.Frame;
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
		Frame shown = null;
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
			if (frames[i].isShowing() && frames[i].getComponentCount() == 1 && frames[i].getComponent(0) instanceof Gui)
				shown = frames[i];
		assertNotNull(shown);
		shown.dispose();
	}

	/** Runs op with the given atom arguments and an output variable; the output value lands in cell 1. */
	private static int run(MinervaEngine e, MinervaGui gui, int op, String arg) throws Exception {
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
		assertSame(Color.red, e.toObject(run(e, gui, 139, "red")));
		assertEquals("null", e.getAtomName(run(e, gui, 139, "mauve")));
	}
}
