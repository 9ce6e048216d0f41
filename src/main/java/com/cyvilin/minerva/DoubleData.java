/*
 * Wraps one double as a Saveable: saveData writes type byte 4, which ExecutableLoader.readEntry
 * reads back as a double, then the value, and ignores the labels.
 */
package com.cyvilin.minerva;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

class DoubleData implements Saveable {
  DoubleData(double value) {
    this.value = value;
  }
  public void saveData(DataOutputStream output, Hashtable labels) throws IOException {
    output.writeByte('\004');
    output.writeDouble(value);
  }

  private double value;
}
