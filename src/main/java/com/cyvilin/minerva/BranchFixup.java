/*
 * Patches a relative jump into an instruction word in buf once label positions are known: resolve
 * subtracts position+1 from the label's position and ORs that, shifted left by shift, into the
 * word.
 */
package com.cyvilin.minerva;

import java.util.Hashtable;

final class BranchFixup {
    private int position;
    private int shift;
    
    private int label;

    BranchFixup(int index, int low, int labelIndex) {
	position = index;
	shift = low;
	label = labelIndex;
    }

    void resolve(IntList buf, Hashtable labels)
	throws CodeAreaTooHugeException
    {
	    int code = buf.get(position);
	    int ref = ((Integer) labels.get(new Integer(label))).intValue();
	    int jump = ref - (position+1);
	    // the relative jump must fit into the bits left above the shift
	    if (shift != 0) {
		// With shift 8, jump >> 23 must be 0 or -1, so jump must lie in -8388608..8388607, the
		// range of a signed 24-bit value.
		int msb = jump >> (32 - shift - 1);
		if (msb != 0 && msb != -1) {
		    throw new CodeAreaTooHugeException();
		}
	    }
	    buf.set(((jump << shift) | code), position);
    }
}
