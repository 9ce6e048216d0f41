/*
 * Forwards every Adjustable value change event to the Minerva goal frozen from argument 0 at
 * creation, passing the event object through MrvaListener.callback, which drops any goal error.
 */
package com.cyvilin.minerva.gui;

import com.cyvilin.minerva.MinervaBuiltin;
import com.cyvilin.minerva.MinervaException;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class MrvaAdjustmentListener
implements AdjustmentListener
{
   MrvaListener listener;
   
   public void adjustmentValueChanged(AdjustmentEvent e)
   {
      listener.callback(e);
   }
   
   public MrvaAdjustmentListener(MinervaBuiltin context) throws MinervaException
   {
      listener = MrvaListener.createListener(context,0);
   }
}
