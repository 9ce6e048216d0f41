/*
 * Sends each of the four component events to its own Minerva goal, frozen at creation. An event
 * whose MrvaListener came back null from createListener is ignored, so unwanted events can be left
 * unset.
 */
package com.cyvilin.minerva.gui;

import com.cyvilin.minerva.MinervaBuiltin;
import com.cyvilin.minerva.MinervaException;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class MrvaComponentListener
implements ComponentListener
{
   MrvaListener shown;
   MrvaListener hidden;
   MrvaListener moved;
   MrvaListener resized;
   
   public void componentShown(ComponentEvent e)
   {
      if ( shown != null )
         shown.callback(e);
   }
   
   public void componentResized(ComponentEvent e)
   {
      if ( resized != null )
         resized.callback(e);
   }
   
   public void componentHidden(ComponentEvent e)
   {
      if ( hidden != null )
         hidden.callback(e);
   }
   
   public MrvaComponentListener(MinervaBuiltin context) throws MinervaException
   {
      // Goals are read from arguments 0 to 3 in the order shown, hidden, moved, resized, which is
      // not the order of the handler methods.
      shown = MrvaListener.createListener(context,0);
      hidden = MrvaListener.createListener(context,1);
      moved = MrvaListener.createListener(context,2);
      resized = MrvaListener.createListener(context,3);
   }
   
   public void componentMoved(ComponentEvent e)
   {
      if ( moved != null )
         moved.callback(e);
   }
}
