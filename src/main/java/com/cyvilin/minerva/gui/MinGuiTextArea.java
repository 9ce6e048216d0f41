package com.cyvilin.minerva.gui;

import java.awt.TextArea;
import java.io.Writer;

/** An extension of the java.awt.TextArea class with an added feature. */

class MinGuiTextArea
extends TextArea
{
   Writer output_stream = null;

   MinGuiTextArea()
   {
      super();
   }
   
   MinGuiTextArea(int lines, int cols)
   {
      super(lines,cols);
   }
   
   /**
    * Creates the writer on first use and returns that same writer afterwards, so all output goes
    * through one TextAreaOutputStream.
    */
   public Writer getOutputStream()
   {
      if ( output_stream == null )
         output_stream = new TextAreaOutputStream(this);
      return output_stream;
   }
}
