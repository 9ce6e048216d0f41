/*
 * Exposes the public fields of GridBagConstraints through setter methods. Some setter names differ
 * from the fields they set: setWidth and setHeight write gridwidth and gridheight, and setPadx and
 * setPady write ipadx and ipady.
 */
package com.cyvilin.minerva.gui;

import java.awt.GridBagConstraints;

/** An "interceptor" class to wrap around java.awt.GridBagConstraints. */

class MinGuiGridBagConstraints
extends GridBagConstraints
{
   public void setAnchor(int a) { anchor = a; }
   public void setFill(int f) { fill = f; }
   public void setHeight(int h) { gridheight = h; }
   public void setPadx(int p) { ipadx = p; }
   public void setPady(int p) { ipady = p; }
   public void setWeightx(double w) { weightx = w; }
   public void setWeighty(double w) { weighty = w; }
   public void setWidth(int w) { gridwidth = w; }
   public void setGridx(int x) { gridx = x; }
   public void setGridy(int y) { gridy = y; }
}
