package com.cyvilin.minerva.gui;

import com.cyvilin.minerva.MinervaBuiltin;
import com.cyvilin.minerva.MinervaException;
import com.cyvilin.minerva.MinervaTerm;

/**
 * Pairs a frozen goal with the builtin context that runs it, and passes the AWT event as the
 * callback argument.
 */
class MrvaListener
{
   MinervaBuiltin context;
   MinervaTerm goal;
   public MrvaListener(MinervaBuiltin context, MinervaTerm goal)
   {
      this.context = context;
      this.goal = goal;
   }
   
   /** Returns a MrvaListener or null depending on the argument. */
   public static MrvaListener createListener(MinervaBuiltin context, int n)
                                  throws MinervaException
   {
      // When freezeTerm gives null, no listener is built and null is returned; the event classes
      // treat a null listener as "ignore this event".
      MinervaTerm goal = context.freezeTerm(n);
      return goal != null
             ? new MrvaListener(context,goal)
             : null;
   }
   
   /** Do what has to be done when events happen. */
   public void callback(Object o)
   {
      if ( goal != null )
      {
         try
         {
            context.callback(goal,o);
         }
         catch ( MinervaException mx )
         {
            // Can't do much if this gets triggered in the background
         }
      }
   }
}
