/*
 * Sends component-added and component-removed events to separate Minerva goals; an event whose
 * MrvaListener is null does nothing.
 */
package com.cyvilin.minerva.gui;

import com.cyvilin.minerva.MinervaBuiltin;
import com.cyvilin.minerva.MinervaException;

import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

class MrvaContainerListener
implements ContainerListener
{
   MrvaListener added;
   MrvaListener removed;
   
   public MrvaContainerListener(MinervaBuiltin context) throws MinervaException
   {
      // Argument 0 supplies the added goal, and argument 1 the removed goal.
      added = MrvaListener.createListener(context,0);
      removed = MrvaListener.createListener(context,1);
   }
   
   public void componentRemoved(ContainerEvent e)
   {
      if ( removed != null )
         removed.callback(e);
   }
   
   public void componentAdded(ContainerEvent e)
   {
      if ( added != null )
         added.callback(e);
   }
}
