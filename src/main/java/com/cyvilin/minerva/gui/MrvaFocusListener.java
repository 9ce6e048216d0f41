/*
 * Routes focus gained and focus lost events to two Minerva goals frozen when the listener is
 * built; an event whose MrvaListener is null is ignored.
 */
package com.cyvilin.minerva.gui;

import com.cyvilin.minerva.MinervaBuiltin;
import com.cyvilin.minerva.MinervaException;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class MrvaFocusListener
implements FocusListener
{
   MrvaListener gained;
   MrvaListener lost;
   
   public MrvaFocusListener(MinervaBuiltin context) throws MinervaException
   {
      // Argument 0 is the gained goal, and argument 1 the lost goal.
      gained = MrvaListener.createListener(context,0);
      lost = MrvaListener.createListener(context,1);
   }
   
   public void focusLost(FocusEvent e)
   {
      if ( lost != null )
         lost.callback(e);
   }
   
   public void focusGained(FocusEvent e)
   {
      if ( gained != null )
         gained.callback(e);
   }
}
