/*
 * An AWT canvas whose drawing is done by a Minerva term set with setPaintHook, and paint hands
 * that term a Graphics through context.callback. A buffered canvas draws into an offscreen image,
 * which is rebuilt whenever the canvas size changes. It runs the hook only when refresh is set,
 * which happens on construction, redraw, a resize or a failed hook, and then copies the image to
 * the screen. An unbuffered canvas runs the hook on every paint.
 */
package com.cyvilin.minerva.gui;

import com.cyvilin.minerva.MinervaBuiltin;
import com.cyvilin.minerva.MinervaException;
import com.cyvilin.minerva.MinervaTerm;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/** A wrapper for a java.awt.Canvas component, with extra features added.
  * Helper class for the canvas object.
  */

class MinGuiCanvas
extends Canvas
{
   MinervaBuiltin context;
   Image image = null;
   Dimension dimension = null;
   boolean buffered;
   boolean refresh;
   int width;
   int height;

   MinGuiCanvas(MinervaBuiltin context, int w, int h, boolean b)
   {
      this.context = context;
      image = null;
      width = w;
      height = h;
      buffered = b;
      refresh = true;
   }
   
   MinGuiCanvas(MinervaBuiltin context)
   {
      // Defaults to a 200 by 280 unbuffered canvas.
      this(context,200,280,false);
   }
   
   MinGuiTicker ticker = null;
   MinervaTerm callback = null;
   
   public void paint(Graphics g)
   { 
      if ( callback != null )
      {
         resizeImage();
         // The image stays null while the canvas is unbuffered, so the hook then draws straight
         // onto g.
         Graphics canvas = image == null ? g : image.getGraphics();
         // if buffered == true, then paint onto the virtual canvas image instead.
         if ( ! buffered || refresh )
         {
            refresh = false;
            try
            {
               context.callback(callback,canvas);
            }
            catch ( MinervaException mx )
            {
               // Runs the hook again at the next paint, so a partial image does not stay.
               refresh = true;
               System.err.println(mx.toString());
            }
         }
         if ( canvas != g )
         {
            g.drawImage(image,0,0,null);
            // The Graphics from getGraphics was created in this method, so it is disposed here; g
            // is left to its caller.
            canvas.dispose();
         }
      }
      else
         super.paint(g);
   }
   public void redraw() { refresh = true; repaint(); }
   
   public void startTicker(int d)
   {
      if ( ticker == null )
         ticker = new MinGuiTicker(this,d);
      else
         ticker.setDelay(d);
   }
   
   public void stopTicker()
   {
      if ( ticker != null )
      {
         ticker.stopTicker();
         ticker = null;
      }
   }
   
   public void update(Graphics g)
   {
      // Buffered canvases skip the background clear done by Canvas.update, since the copied image
      // covers the canvas.
      if ( buffered )
         paint(g);
      else
         super.update(g);
   }
   
   public Dimension getPreferredSize()
   {
      return new Dimension(width,height);
   }
   
   public Dimension getMinimumSize()
   {
      return new Dimension(width,height);
   }
   
   private void resizeImage()
   {
      if ( buffered )
      {
         Dimension actual = getSize();
         // For example, a 200 by 280 canvas stretched to 300 by 280 gets a new blank image, and
         // setting refresh makes the hook redraw it.
         if ( ( image == null ) || ( width != actual.width ) || ( height != actual.height ) )
         {
            width = actual.width;
            height = actual.height;
            image = createImage(width,height);
            refresh = true;
         }
      }
   }
   
   public void setPaintHook(MinervaTerm t)
   {
      callback = t;
   }
}
