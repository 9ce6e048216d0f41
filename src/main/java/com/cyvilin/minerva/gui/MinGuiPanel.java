package com.cyvilin.minerva.gui;

import java.awt.Dimension;
import java.awt.Panel;

/** An extension of the java.awt.Panel class with an added feature. */

class MinGuiPanel
extends Panel
{
   int width;
   int height;
   
   /**
    * Returns the stored size only when both sides are positive, else the size computed by Panel.
    */
   public Dimension getPreferredSize()
   {
      if ( ( width > 0 ) && ( height > 0 ) )
         return new Dimension(width,height);
      else
         return super.getPreferredSize();
   }
   
   MinGuiPanel(int w, int h)
   {
      width = w;
      height = h;
   }
   
   /**
    * A 0 by 0 panel always defers to Panel's own preferred size.
    */
   MinGuiPanel()
   {
      this(0,0);
   }
}
