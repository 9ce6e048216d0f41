/*
 * Forwards every item state change, such as a checkbox or choice selection, to the Minerva goal
 * frozen from argument 0 at creation.
 */
package com.cyvilin.minerva.gui;

import com.cyvilin.minerva.MinervaBuiltin;
import com.cyvilin.minerva.MinervaException;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class MrvaItemListener
implements ItemListener
{
   MrvaListener listener;
   
   public void itemStateChanged(ItemEvent e)
   {
      listener.callback(e);
   }
   
   public MrvaItemListener(MinervaBuiltin context) throws MinervaException
   {
      listener = MrvaListener.createListener(context,0);
   }
}
