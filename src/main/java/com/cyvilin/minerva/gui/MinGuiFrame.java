package com.cyvilin.minerva.gui;

import java.awt.Dimension;
import java.awt.Frame;

/** An extension of the java.awt.Frame class with an added feature. */

class MinGuiFrame
extends Frame
{
   int width;
   int height;
   
   /**
    * Returns the stored size only when both sides are positive, else the size computed by Frame.
    */
   public Dimension getPreferredSize()
   {
      if ( ( width > 0 ) && ( height > 0 ) )
         return new Dimension(width,height);
      else
         return super.getPreferredSize();
   }
   
   MinGuiFrame(int w, int h)
   {
      width = w;
      height = h;
   }
   
   /**
    * A 0 by 0 frame always defers to Frame's own preferred size.
    */
   MinGuiFrame()
   {
      this(0,0);
   }
}
