/*
 * Passes every AWT text-change event to one listener that MrvaListener.createListener builds from
 * the executor at index 0.
 */
package com.cyvilin.minerva.gui;

import com.cyvilin.minerva.MinervaBuiltin;
import com.cyvilin.minerva.MinervaException;

import java.awt.event.TextEvent;
import java.awt.event.TextListener;

class MrvaTextListener implements TextListener
{
	public MrvaTextListener(MinervaBuiltin executor) throws MinervaException
	{
		listener = MrvaListener.createListener(executor, 0);
	}
	public void textValueChanged(TextEvent e)
	{
		listener.callback(e);
	}
	MrvaListener	listener;
}
