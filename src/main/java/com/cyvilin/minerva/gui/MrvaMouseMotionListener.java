/*
 * Forwards AWT mouse drag and move events to listeners that MrvaListener.createListener builds
 * from the executor at indices 0 and 1; an event whose listener is null is dropped.
 */
package com.cyvilin.minerva.gui;

import com.cyvilin.minerva.MinervaBuiltin;
import com.cyvilin.minerva.MinervaException;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

class MrvaMouseMotionListener implements MouseMotionListener
{
	public MrvaMouseMotionListener(MinervaBuiltin executor) throws MinervaException
	{
		dragged = MrvaListener.createListener(executor, 0);
		moved = MrvaListener.createListener(executor, 1);
	}
	public void mouseDragged(MouseEvent e)
	{
		if (dragged != null)
			dragged.callback(e);
	}
	public void mouseMoved(MouseEvent e)
	{
		if (moved != null)
			moved.callback(e);
	}
	MrvaListener	dragged;
	MrvaListener	moved;
}
