package com.cyvilin.minerva.gui;

import com.cyvilin.minerva.Minerva;
import com.cyvilin.minerva.MinervaException;
import com.cyvilin.minerva.MinervaSystemError;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.util.Vector;

/** An applet, or a frame, that can independently provide a GUI environment.
  * This is just a basic common skeleton.  
  * The system_main library file will provide much of the GUI functionality of Minerva.
  */

public class Gui extends Applet
{
   public boolean inapplet = true;
   private GuiThread minerva_thread = null;
   private Minerva minerva = null;
   private String [] sysargs;

   /**
    * Stops the interpreter thread and drops both references, so a later start() builds a fresh
    * Minerva instead of reusing this one.
    */
   public void stop()
   {
      if ( minerva_thread != null )
         minerva_thread.stop();
      minerva = null;
      minerva_thread = null;
   }
   
   /** Returns an empty String array if str is null or empty.
     * Does NOT handle quoted arguments.
     */
   private String [] splitArgument(String str)
   {
      if ( str != null )
      {
         Vector v = new Vector();
         int start = 0, end = 0;
         // Each pass skips a run of whitespace, then takes the following non-whitespace run as one
         // argument; e.g. "  -a  b " gives {"-a","b"}.
         for ( end = 0 ; end < str.length() ; )
         {
            while ( ( end < str.length() ) && ( Character.isWhitespace(str.charAt(end)) ) )
            {
               ++ end;
            }
            if ( end < str.length() )
            {
               start = end;
               while ( ( end < str.length() ) && ( ! Character.isWhitespace(str.charAt(end)) ) )
               {
                  ++ end;
               }
               v.addElement(str.substring(start,end));
            }
         }
         String [] arry = new String[v.size()];
         v.copyInto(arry);
         return arry;
      }
      else
      {
         return new String[0];
      }
   }
   
   /**
    * Blocks the caller until the interpreter thread ends; an interrupt only ends the wait and
    * leaves the thread running.
    */
   public void mainLoop(Minerva minerva)
   {
      minerva_thread = new GuiThread(minerva,this);
      minerva_thread.start();
      try
      {
         minerva_thread.join();
      }
      catch ( InterruptedException ie )
      {
         
      }
   }
   
   public static void main(String [] args)
   {
      MinGuiFrame frame = new MinGuiFrame();
      Gui instance = new Gui();
      // Cleared before restart so that Minerva is constructed with a null applet.
      instance.inapplet = false;
      instance.init();
      // Shown before restart, which returns only after the interpreter thread ends.
      frame.add("Center",instance);
      frame.pack();
      frame.show();
      instance.restart(args);
   }
   
   public void restart(String [] args)
   {
      sysargs = args;
      try {
         minerva = new Minerva(inapplet?this:null,args);
         addInterfaces(minerva);
         mainLoop(minerva);
      }
      catch ( MinervaException mx )
      {
         System.err.println(mx.toString());
      }
      catch ( Exception ex )
      {
         System.err.println(ex.toString());
      }
   }
   
   public void start()
   {
      // The "minerva" applet parameter is split on whitespace into arguments; a missing parameter
      // gives none.
      restart(splitArgument(getParameter("minerva")));
   }
   
   public void addInterfaces(Minerva minerva) throws MinervaSystemError
   {
      minerva.addInterface(new MinervaGui());
      minerva.addInterface(new MinervaEvent());
      if ( inapplet )
         minerva.addInterface(new MinervaApplet());
   }
   
   public void init()
   {
      setLayout(new BorderLayout());
   }
}
