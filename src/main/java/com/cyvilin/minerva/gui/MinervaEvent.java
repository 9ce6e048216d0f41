/*
 * Gives Minerva code predicates that build AWT listener objects. Each entry in descr names a
 * predicate and its arity, and its position in the array is the index n that evaluate switches on.
 * Each create method constructs a listener whose constructor freezes one goal per event from the
 * leading arguments through MrvaListener.createListener. It then passes the new object and the
 * predicate's arity to assignObject.
 */
package com.cyvilin.minerva.gui;

import com.cyvilin.minerva.Literal;
import com.cyvilin.minerva.MinervaBuiltin;
import com.cyvilin.minerva.MrvaBipDescr;

/** Interface to Java-compatible GUI event listeners. */

public class MinervaEvent
extends MinervaBuiltin
{
   MrvaListener listener;
   
   /**
    * Order matters: itemListener_create is entry 5, so case 5 calls createItemListener even though
    * that method is written last. Reordering entries needs the switch changed to match.
    */
   private static MrvaBipDescr [] descr =
   {
      new MrvaBipDescr("actionListener_create",2),
      new MrvaBipDescr("adjustmentListener_create",2),
      new MrvaBipDescr("componentListener_create",5),
      new MrvaBipDescr("containerListener_create",3),
      new MrvaBipDescr("focusListener_create",3),
      new MrvaBipDescr("itemListener_create",2),
      new MrvaBipDescr("keyListener_create",4),
      new MrvaBipDescr("mouseListener_create",6),
      new MrvaBipDescr("mouseMotionListener_create",3),
      new MrvaBipDescr("textListener_create",2),
      new MrvaBipDescr("windowListener_create",8)
   };
   
   private Literal createActionListener() throws Exception
   {
      return assignObject(2,new MrvaActionListener(this));
   }
   
   private Literal createAdjustmentListener() throws Exception
   {
      return assignObject(2,new MrvaAdjustmentListener(this));
   }
   
   private Literal createComponentListener() throws Exception
   {
      return assignObject(5,new MrvaComponentListener(this));
   }
   
   private Literal createContainerListener() throws Exception
   {
      return assignObject(3,new MrvaContainerListener(this));
   }
   
   private Literal createFocusListener() throws Exception
   {
      return assignObject(3,new MrvaFocusListener(this));
   }
   
   private Literal createKeyListener() throws Exception
   {
      return assignObject(4,new MrvaKeyListener(this));
   }
   
   private Literal createMouseListener() throws Exception
   {
      // mouseListener_create has arity 6: the listener reads five goals from arguments 0 to 4, for
      // clicked, pressed, released, entered and exited, and 6 goes to assignObject.
      return assignObject(6,new MrvaMouseListener(this));
   }
   
   private Literal createMouseMotionListener() throws Exception
   {
      return assignObject(3,new MrvaMouseMotionListener(this));
   }
   
   private Literal createTextListener() throws Exception
   {
      return assignObject(2,new MrvaTextListener(this));
   }
   
   private Literal createWindowListener() throws Exception
   {
      return assignObject(8,new MrvaWindowListener(this));
   }
   
   private Literal createItemListener() throws Exception
   {
      return assignObject(2,new MrvaItemListener(this));
   }
   
   public MinervaEvent() { super(descr); }
   
   public Literal evaluate(int n) throws Exception
   {
      switch ( n )
      {
         case 0: return createActionListener();
         case 1: return createAdjustmentListener();
         case 2: return createComponentListener();
         case 3: return createContainerListener();
         case 4: return createFocusListener();
         case 5: return createItemListener();
         case 6: return createKeyListener();
         case 7: return createMouseListener();
         case 8: return createMouseMotionListener();
         case 9: return createTextListener();
         case 10: return createWindowListener();
      }
      // Any index outside 0 to 10 has no entry in descr and returns null.
      return null;
   }
}
