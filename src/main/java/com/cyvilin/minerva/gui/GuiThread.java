/*
 * Runs the interpreter's main goal on its own thread. It loads the system_main library unless main
 * is already defined, then executes main with the applet wrapped as an object and the user
 * arguments as a list. Any failure is printed to standard error.
 */
package com.cyvilin.minerva.gui;

import com.cyvilin.minerva.Minerva;
import com.cyvilin.minerva.MinervaException;
import com.cyvilin.minerva.MinervaList;
import com.cyvilin.minerva.MinervaObject;

import java.applet.Applet;

/** Must be used as a component of a Gui class;
  * runs the main module.
  */

class GuiThread extends Thread
{
   private Minerva minerva;
   private Applet applet;
   
   public GuiThread(Minerva minerva, Applet applet)
   {
      this.minerva = minerva;
      this.applet = applet;
   }
   
   public void run()
   {
      try
      {
         // The 2 matches the two arguments passed to main below.
         if ( ! minerva.isDefined("main",2) )
            minerva.load("system_main");
         minerva.execute("main",new MinervaObject(applet),MinervaList.create(minerva.getUserArguments()));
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
}
