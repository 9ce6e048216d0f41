package com.cyvilin.minerva.gui;

/** A thread that redraws a canvas at a fixed interval. */

class MinGuiTicker
extends Thread
{
   MinGuiCanvas canvas;
   int delay;
   boolean running;
   
   /**
    * Starts ticking at once: the canvas is redrawn every d milliseconds until stopTicker().
    */
   MinGuiTicker(MinGuiCanvas canvas, int d)
   {
      this.canvas = canvas;
      delay = d;
      running = true;
      start();
   }
   
   public void run()
   {
      while ( running )
      {
         canvas.redraw();
         try
         {
            sleep(delay);
         }
         catch ( InterruptedException ie )
         {
         }
      }
   }
   
   /**
    * The new delay takes effect after the current wait.
    */
   public void setDelay(int d)
   {
      delay = d;
   }
   
   public void stopTicker()
   {
      running = false;
      interrupt();
   }
}
