/*
 * Maps colour names to java.awt.Color constants through a static table that is filled once when
 * the class loads; getColor is a plain lookup in that table.
 */
package com.cyvilin.minerva.gui;

import java.awt.Color;
import java.util.Hashtable;

/** Resolves colour names to the colours that java.awt.Color holds as constants. */

class MinGuiColor
{
   /**
    * Keys are case-sensitive, so only the exact camel-case and upper-case spellings below resolve,
    * and names such as "Red" or "light_gray" give null.
    */
   private static Hashtable colors = new Hashtable();
   
   static
   {
      // Each colour is entered under both spellings, and both constants name the same colour.
      colors.put("white",Color.white);
      colors.put("WHITE",Color.WHITE);
      colors.put("lightGray",Color.lightGray);
      colors.put("LIGHT_GRAY",Color.LIGHT_GRAY);
      colors.put("gray",Color.gray);
      colors.put("GRAY",Color.GRAY);
      colors.put("darkGray",Color.darkGray);
      colors.put("DARK_GRAY",Color.DARK_GRAY);
      colors.put("black",Color.black);
      colors.put("BLACK",Color.BLACK);
      colors.put("red",Color.red);
      colors.put("RED",Color.RED);
      colors.put("pink",Color.pink);
      colors.put("PINK",Color.PINK);
      colors.put("orange",Color.orange);
      colors.put("ORANGE",Color.ORANGE);
      colors.put("yellow",Color.yellow);
      colors.put("YELLOW",Color.YELLOW);
      colors.put("green",Color.green);
      colors.put("GREEN",Color.GREEN);
      colors.put("magenta",Color.magenta);
      colors.put("MAGENTA",Color.MAGENTA);
      colors.put("cyan",Color.cyan);
      colors.put("CYAN",Color.CYAN);
      colors.put("blue",Color.blue);
      colors.put("BLUE",Color.BLUE);
   }
   
   /**
    * An unknown name gives null, which the caller assigns as the null object.
    */
   static Color getColor(String name)
   {
      // Hashtable.get throws NullPointerException for a null name, so a null argument does not
      // give null.
      return (Color)colors.get(name);
   }
}
