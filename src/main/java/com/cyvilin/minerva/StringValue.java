/*
 * Saves an optional string as a tag byte: 2 followed by the length-prefixed modified UTF-8 string
 * when set, or 1 alone when the value is null.
 */
package com.cyvilin.minerva;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

class StringValue implements Saveable
{
    private String value;

    StringValue(String value)
    {
        this.value = value;
    }

    StringValue()
    {
        this.value = null;
    }

    public void saveData(DataOutputStream out, Hashtable labels) throws IOException
    {
        if (this.value != null)
        {
            out.writeByte(2);
            out.writeUTF(this.value);
        }
        else
        {
            out.writeByte(1);
        }

    }
}
