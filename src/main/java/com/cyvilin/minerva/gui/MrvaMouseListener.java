/*
 * Routes the five MouseListener events to five separate Minerva goals frozen at creation. Each
 * handler does nothing when its MrvaListener is null, so a caller can bind only the events it
 * needs. Mouse motion events are not handled by this class.
 */
package com.cyvilin.minerva.gui;

import com.cyvilin.minerva.MinervaBuiltin;
import com.cyvilin.minerva.MinervaException;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class MrvaMouseListener
implements MouseListener
{
   MrvaListener clicked;
   MrvaListener pressed;
   MrvaListener released;
   MrvaListener entered;
   MrvaListener exited;
   
   public void mouseClicked(MouseEvent e)
   {
      if ( clicked != null ) clicked.callback(e);
   }
   
   public void mousePressed(MouseEvent e)
   {
      if ( pressed != null ) pressed.callback(e);
   }
   
   public MrvaMouseListener(MinervaBuiltin context) throws MinervaException
   {
      // Goals come from arguments 0 to 4 in the order clicked, pressed, released, entered, exited;
      // the handler methods appear in a different order.
      clicked = MrvaListener.createListener(context,0);
      pressed = MrvaListener.createListener(context,1);
      released = MrvaListener.createListener(context,2);
      entered = MrvaListener.createListener(context,3);
      exited = MrvaListener.createListener(context,4);
   }
   
   public void mouseReleased(MouseEvent e)
   {
      if ( released != null ) released.callback(e);
   }
   
   public void mouseEntered(MouseEvent e)
   {
      if ( entered != null ) entered.callback(e);
   }
   
   public void mouseExited(MouseEvent e)
   {
      if ( exited != null ) exited.callback(e);
   }
}
