package com.cyvilin.minerva;

// Implements the key for a literal in a literal table using an int[] as
// key.
 class IntArrayKey extends RefCounted {
     // Inner key.
     int[] codes;
     // Table containing this record.
     Literals owner;

     // Dereferences the cell at index; if it holds a structure, returns the
     // dereferenced content of the cell depth+1 places after it, else 0.
     int lookupSlot(int index, int depth) {
	 int pos = index;

	 // Follow links until a negative code or a self-reference.
	 while (true) {
	     // A non-negative code links to another position, and a cell pointing to itself ends the
	     // chain. Negative codes are tagged values.
	     if (codes[pos] >= 0) {
		 if (codes[pos] == pos) {
		     break;
		 }
	     } else {
		 break;
	     }

	     // Dereference contents.
	     pos = codes[pos];
	 }

	 if (codes[pos] < 0) {
	     // Low two bits of 0 mark a structure. The cell depth+1 positions after it is dereferenced
	     // and returned.
	     if ((codes[pos] & 3) == 0) {
		 // Get structure.
		 int argPos = pos + (depth+1);

		 // Dereference.
		 while (true) {
		     if (codes[argPos] >= 0) {
			 if (codes[argPos] == argPos) {
			     break;
			 }
		     } else {
			 break;
		     }

		     // Dereference contents.
		     argPos = codes[argPos];
		 }

		 return codes[argPos];
	     } else {
		 return 0;
	     }
	 } else {
	     // Unbound cell.
	     return 0;
	 }
     }

     // Creates a key with specified codes.
     IntArrayKey(Literals owner, int[] codes) {
	 this.codes = codes;
	 this.owner = owner;
     }

     // Sum of all codes.
     public int hashCode() {
	 // A sum of codes is consistent with equals, but it ignores order, so permutations of the same
	 // codes collide.
	 int hc = 0;

	 for (int i=0; i<codes.length; i++) {
	     hc += codes[i];
	 }

	 return hc;
     }

     // Element-wise comparison of the codes.
     public boolean equals(Object obj) {
	 if (this == obj) {
	     return true;
	 }

	 if (obj instanceof IntArrayKey) {
	     // Compare to other int[]
	     int[] otherCodes = ((IntArrayKey)obj).codes;

	     if (otherCodes.length == codes.length) {
		 for (int i=0; i<otherCodes.length; i++) {
		     if (otherCodes[i] != codes[i]) {
			 return false;
		     }
		 }

		 return true;
	     } else {
		 return false;
	     }
	 } else {
	     return false;
	 }
     }

     // Overrides RefCounted.release.
     void release() {
	 // Negative codes whose low two bits are not 2 index owner.literals through ~(value>>2). Each
	 // such literal is released here and retained in retain, keeping the counts paired.
	 super.release();
	 Literal[] lt = owner.literals;
	 int[] codes2 = this.codes;

	 // Get all referenced elements.
	 for (int i=0; i<codes2.length; i++) {
	     int value = codes2[i];

	     if (value < 0) {
		 // Negative value.
		 if ((value & 3) != 2) {
		     // Refers to an entry of the literal table.
		     lt[~(value>>2)].release();
		 }
	     }
	 }
     }

     // Overrides RefCounted.retain.
     void retain() {
	 super.retain();
	 Literal[] lt = owner.literals;
	 int[] codes2 = this.codes;

	 // Get all referenced elements.
	 for (int i=0; i<codes2.length; i++) {
	     int value = codes2[i];

	     if (value < 0) {
		 // Negative value.
		 if ((value & 3) != 2) {
		     // Refers to an entry of the literal table.
		     lt[~(value>>2)].retain();
		 }
	     }
	 }
     }

}
