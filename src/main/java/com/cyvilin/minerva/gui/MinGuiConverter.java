/*
 * Turns a string argument of a builtin call into the matching AWT integer constant. Each method
 * reads argument n with context.getString and compares it case-sensitively with a fixed set of
 * names. Anything else raises a domain_error naming the expected domain. The gridbag_position and
 * gridbag_dimension methods also accept an integer argument in place of a name.
 */
package com.cyvilin.minerva.gui;

import com.cyvilin.minerva.MinervaBuiltin;
import com.cyvilin.minerva.MinervaException;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Label;
import java.awt.ScrollPane;
import java.awt.Scrollbar;

/** Manifold string/numeric constant converters. */

class MinGuiConverter
{
   /**
    * Always throws; the exception carries the domain name and the offending argument term.
    */
   static void domainError(MinervaBuiltin context, int n, String str) throws MinervaException
   {
      throw new MinervaException("domain_error",str,context.getTerm(n));
   }

   public static int label_alignment(MinervaBuiltin context, int n) throws MinervaException
   {
      String str = context.getString(n);
      if ( str.equals("left") )
         return Label.LEFT;
      else
      if ( str.equals("center") )
         return Label.CENTER;
      else
      if ( str.equals("right") )
         return Label.RIGHT;
      else
         domainError(context,n,"label_alignment");
      // Reached only if domainError returned, which it never does; the same holds for the final
      // return of each method below.
      return Label.LEFT;
   }
   
   public static int font_style(MinervaBuiltin context, int n) throws MinervaException
   {
      // Only one style word is accepted, so a combined bold italic style cannot be produced here.
      String str = context.getString(n);
      if ( str.equals("bold") )
         return Font.BOLD;
      else
      if ( str.equals("italic") )
         return Font.ITALIC;
      else
      if ( str.equals("plain") )
         return Font.PLAIN;
      else
         domainError(context,n,"font_style");
      return Font.PLAIN;
   }
   
   public static int gridbag_position(MinervaBuiltin context, int n) throws MinervaException
   {
      try
      {
         // Any error from this block, including the domain_error raised for an unknown name, is
         // swallowed so the argument is retried as an integer: "relative" gives RELATIVE, and 2
         // gives 2.
         String str = context.getString(n);
         if ( str.equals("relative") )
            return GridBagConstraints.RELATIVE;
         else
            domainError(context,n,"gridbag_position");
      }
      catch ( MinervaException mx )
      {
               
      }
      // The cast narrows the result to int; an error raised here is the one the caller sees.
      return (int)context.getInteger(n);
   }
   
   public static int scrollpane_display_policy(MinervaBuiltin context, int n) throws MinervaException
   {
      String str = context.getString(n);
      // These names carry the scrollbars_ prefix, unlike the words used by the other converters.
      if ( str.equals("scrollbars_always") )
         return ScrollPane.SCROLLBARS_ALWAYS;
      else
      if ( str.equals("scrollbars_as_needed") )
         return ScrollPane.SCROLLBARS_AS_NEEDED;
      else
      if ( str.equals("scrollbars_never") )
         return ScrollPane.SCROLLBARS_NEVER;
      else
         domainError(context,n,"scrollpane_display_policy");
      return ScrollPane.SCROLLBARS_AS_NEEDED;
   }
   
   public static int gridbag_fill(MinervaBuiltin context, int n) throws MinervaException
   {
      String str = context.getString(n);
      if ( str.equals("both") )
         return GridBagConstraints.BOTH;
      else
      if ( str.equals("horizontal") )
         return GridBagConstraints.HORIZONTAL;
      else
      if ( str.equals("none") )
         return GridBagConstraints.NONE;
      else
      if ( str.equals("vertical") )
         return GridBagConstraints.VERTICAL;
      else
         domainError(context,n,"gridbag_fill");
      return GridBagConstraints.NONE;
   }
   
   public static int scrollbar_orientation(MinervaBuiltin context, int n) throws MinervaException
   {
      String str = context.getString(n);
      if ( str.equals("horizontal") )
         return Scrollbar.HORIZONTAL;
      else
      if ( str.equals("vertical") )
         return Scrollbar.VERTICAL;
      else
         domainError(context,n,"scrollbar_orientation");
      return Scrollbar.HORIZONTAL;
   }
   
   /**
    * Accepts the same words as label_alignment but returns FlowLayout constants, so the two
    * converters are not interchangeable.
    */
   public static int flow_layout_alignment(MinervaBuiltin context, int n) throws MinervaException
   {
      String str = context.getString(n);
      if ( str.equals("left") )
         return FlowLayout.LEFT;
      else
      if ( str.equals("center") )
         return FlowLayout.CENTER;
      else
      if ( str.equals("right") )
         return FlowLayout.RIGHT;
      else
         domainError(context,n,"flow_layout_alignment");
      return FlowLayout.LEFT;
   }
   
   public static int gridbag_anchor(MinervaBuiltin context, int n) throws MinervaException
   {
      String str = context.getString(n);
      // Matches compass names in lower case only, so "North" or "NORTH" raises a domain_error.
      if ( str.equals("center") )
         return GridBagConstraints.CENTER;
      else
      if ( str.equals("east") )
         return GridBagConstraints.EAST;
      else
      if ( str.equals("north") )
         return GridBagConstraints.NORTH;
      else
      if ( str.equals("northeast") )
         return GridBagConstraints.NORTHEAST;
      else
      if ( str.equals("northwest") )
         return GridBagConstraints.NORTHWEST;
      else
      if ( str.equals("south") )
         return GridBagConstraints.SOUTH;
      else
      if ( str.equals("southeast") )
         return GridBagConstraints.SOUTHEAST;
      else
      if ( str.equals("southwest") )
         return GridBagConstraints.SOUTHWEST;
      else
      if ( str.equals("west") )
         return GridBagConstraints.WEST;
      else
         domainError(context,n,"gridbag_anchor");
      return 0;
   }
   
   public static int gridbag_dimension(MinervaBuiltin context, int n) throws MinervaException
   {
      try
      {
         // Works like gridbag_position with one more name: "remainder" and "relative" map to their
         // constants, and anything else is read with getInteger, so 3 gives 3.
         String d = context.getString(n);
         if ( d.equals("remainder") )
            return GridBagConstraints.REMAINDER;
         else
         if ( d.equals("relative") )
            return GridBagConstraints.RELATIVE;
         else
            domainError(context,n,"gridbag_dimension");
      }
      catch ( MinervaException mx )
      {
      
      }
      return (int)context.getInteger(n);
   }


}
