/*
 * Routes the seven AWT window events to seven listeners built from one executor. Each event has
 * its own index, from 0 to 6. Each handler calls its listener's callback with the event and
 * ignores the event when that listener is null. A MinervaException raised while any listener is
 * created leaves the constructor.
 */
package com.cyvilin.minerva.gui;

import com.cyvilin.minerva.MinervaBuiltin;
import com.cyvilin.minerva.MinervaException;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class MrvaWindowListener implements WindowListener
{
	public MrvaWindowListener(MinervaBuiltin executor) throws MinervaException
	{
		// Indices follow the alphabetical order of the event names, so swapping two of these lines
		// swaps which callback handles which event.
		activated = MrvaListener.createListener(executor, 0);
		closed = MrvaListener.createListener(executor, 1);
		closing = MrvaListener.createListener(executor, 2);
		deactivated = MrvaListener.createListener(executor, 3);
		deiconified = MrvaListener.createListener(executor, 4);
		iconified = MrvaListener.createListener(executor, 5);
		opened = MrvaListener.createListener(executor, 6);
	}
	public void windowActivated(WindowEvent e)
	{
		if (activated != null)
			activated.callback(e);
	}
	public void windowClosed(WindowEvent e)
	{
		if (closed != null)
			closed.callback(e);
	}
	public void windowClosing(WindowEvent e)
	{
		if (closing != null)
			closing.callback(e);
	}
	public void windowDeactivated(WindowEvent e)
	{
		if (deactivated != null)
			deactivated.callback(e);
	}
	public void windowDeiconified(WindowEvent e)
	{
		if (deiconified != null)
			deiconified.callback(e);
	}
	public void windowIconified(WindowEvent e)
	{
		if (iconified != null)
			iconified.callback(e);
	}
	public void windowOpened(WindowEvent e)
	{
		if (opened != null)
			opened.callback(e);
	}

	MrvaListener	activated;
	MrvaListener	closed;
	MrvaListener	closing;
	MrvaListener	deactivated;
	MrvaListener	deiconified;
	MrvaListener	iconified;
	MrvaListener	opened;
}
