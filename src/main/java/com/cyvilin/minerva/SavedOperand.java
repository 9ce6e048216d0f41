/*
 * Writes one operand record to a stream in one of three forms, chosen in order: tag 6 when a
 * target is set, tag 7 when an offset is set, and otherwise tag 5. Each form starts with the slot.
 */
package com.cyvilin.minerva;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

final class SavedOperand implements Saveable
{
  private int slot;
  private int kind;
  private int target;
  private int offset;
  
  SavedOperand(int slot, int kind, int target, int offset)
  {
    this.slot = slot;
    this.kind = kind;
    this.target = target;
    this.offset = offset;
  }

  public void saveData(DataOutputStream data, Hashtable labels)
         throws IOException
  {
    if (target >= 0)
    {
      // the target's index is packed above the kind byte
      int targetIndex = ((Integer)labels.get
                (new Integer(target))).intValue();
      data.writeByte(6);
      data.writeInt(slot);
      data.writeInt(kind + (targetIndex << 8));
    }
    else
    {
      if (offset >= 0)
      {
        data.writeByte(7);
        data.writeInt(slot);
        data.writeByte(kind);
        data.writeInt(offset);
      }
      else
      {
        data.writeByte(5);
        data.writeInt(slot);
        data.writeByte(kind);
      }
    }
  }
}
