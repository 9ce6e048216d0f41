/*
 * Sends key pressed, released and typed events to three separate Minerva goals; any event whose
 * MrvaListener is null is skipped.
 */
package com.cyvilin.minerva.gui;

import com.cyvilin.minerva.MinervaBuiltin;
import com.cyvilin.minerva.MinervaException;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class MrvaKeyListener
implements KeyListener
{
   MrvaListener pressed;
   MrvaListener released;
   MrvaListener typed;
   
   public void keyTyped(KeyEvent e)
   {
      if ( typed != null ) typed.callback(e);
   }
   
   public void keyPressed(KeyEvent e)
   {
      if ( pressed != null ) pressed.callback(e);
   }
   
   public void keyReleased(KeyEvent e)
   {
      if ( released != null ) released.callback(e);
   }
   
   public MrvaKeyListener(MinervaBuiltin context) throws MinervaException
   {
      // Goals come from arguments 0, 1 and 2 in the order pressed, released, typed.
      pressed = MrvaListener.createListener(context,0);
      released = MrvaListener.createListener(context,1);
      typed = MrvaListener.createListener(context,2);
   }
}
