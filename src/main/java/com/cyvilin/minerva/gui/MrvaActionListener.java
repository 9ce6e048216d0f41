/*
 * Forwards every AWT action event to the Minerva goal frozen from argument 0 when the listener is
 * created; errors raised by the goal are dropped inside MrvaListener.callback.
 */
package com.cyvilin.minerva.gui;

import com.cyvilin.minerva.MinervaBuiltin;
import com.cyvilin.minerva.MinervaException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MrvaActionListener
implements ActionListener
{
   MrvaListener listener;
   
   public void actionPerformed(ActionEvent e)
   {
      listener.callback(e);
   }
   
   public MrvaActionListener(MinervaBuiltin context) throws MinervaException
   {
      listener = MrvaListener.createListener(context,0);
   }
}
