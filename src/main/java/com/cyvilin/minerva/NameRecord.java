/*
 * Saves a name as a zero byte followed by the name in DataOutputStream's length-prefixed modified
 * UTF-8 form.
 */
package com.cyvilin.minerva;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

class NameRecord implements Saveable {
    private String name;

    NameRecord(String name) {
	this.name = name;
    }

    public void saveData(DataOutputStream out, Hashtable labels)
	throws IOException {
	out.writeByte(0);
	out.writeUTF(name);
    }
}
