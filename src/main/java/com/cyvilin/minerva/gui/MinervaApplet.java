/*
 * A builtin module with an empty predicate table, so evaluate has no cases and returns null; Gui
 * adds it only when running as an applet.
 */
package com.cyvilin.minerva.gui;

import com.cyvilin.minerva.Literal;
import com.cyvilin.minerva.MinervaBuiltin;
import com.cyvilin.minerva.MrvaBipDescr;

/** An applet-specific builtin module; it defines no predicates. */

public class MinervaApplet
extends MinervaBuiltin
{
   private static MrvaBipDescr [] descr =
   {
   };
   
   public MinervaApplet() { super(descr); }
   
   public Literal evaluate(int n) throws Exception
   {
      switch ( n )
      {
      }
      return null;
   }
}
