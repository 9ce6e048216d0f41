/*
 * A compound term holds a functor name and a fixed array of argument terms, with structural
 * equality, hashing, substitution through resolve and encoding into an int cell array. encode
 * stores the term's position in the transient _index, so a subterm met twice is laid out once and
 * afterwards only referenced; reset clears that mark through the whole tree and is needed before
 * the same term is laid out afresh.
 */
package com.cyvilin.minerva;

import java.io.Serializable;

public class MinervaCompound extends MinervaStruct implements Serializable{
	
	
	static final long serialVersionUID = -5725673313100236665L;
	
	private String _functor;
    private MinervaTerm[] _args;
    private transient int _index;

    {
        _index = 0;
    }
    
    /**
     * On the first visit the accumulated tail is passed through every argument's extend in order;
     * later visits return it untouched, so a shared subterm contributes once until reset.
     */
    MinervaTerm extend(MinervaTerm tail) {
        // same as list... (but in-lined)
        if ( _index == 0 ) {
            _index = 1;
            for(int i=0; i<_args.length; i++) {
                tail = _args[i].extend(tail);
            }
            return tail;
        } else
            return tail;
    }

    public void reset() {
        _index = 0;
        for(int i=0; i<_args.length; i++)
            _args[i].reset();
    }

    public String toString() {
        return _functor + "(" + argsString() + ")";
    }

    public MinervaCompound(String functor, MinervaTerm[] args) {
        _functor = functor;
        _args = new MinervaTerm[ args.length ];
        for(int i=0; i<args.length; i++)
            _args[i] = args[i];
    }

    /**
     * The slots start out null; each must be filled through setArg before toString, hashCode,
     * equals, encode or resolve, which read every argument.
     */
    public MinervaCompound(String functor, int n_args) {
        _functor = functor;
        _args = new MinervaTerm[ n_args ];
    }

    public MinervaCompound(String functor, MinervaTerm arg) {
        _functor = functor;
        _args = new MinervaTerm[1];
        _args[0] = arg;
    }

    public MinervaCompound(String functor, MinervaTerm arg1, MinervaTerm arg2) {
        _functor = functor;
        _args = new MinervaTerm[2];
        _args[0] = arg1;
        _args[1] = arg2;
    }

    public MinervaCompound(String functor, MinervaTerm arg1, MinervaTerm arg2, 
			   MinervaTerm arg3) {
        _functor = functor;
        _args = new MinervaTerm[3];
        _args[0] = arg1;
        _args[1] = arg2;
        _args[2] = arg3;
    }

    public MinervaCompound(String functor, MinervaTerm arg1, MinervaTerm arg2,
			   MinervaTerm arg3,MinervaTerm arg4){
        _functor = functor;
        _args = new MinervaTerm[4];
        _args[0] = arg1;
        _args[1] = arg2;
        _args[2] = arg3;
        _args[3] = arg4;
    }

    public MinervaCompound(String functor, MinervaTerm arg1, MinervaTerm arg2,
			   MinervaTerm arg3,MinervaTerm arg4,MinervaTerm arg5){
        _functor = functor;
        _args = new MinervaTerm[5];
        _args[0] = arg1;
        _args[1] = arg2;
        _args[2] = arg3;
        _args[3] = arg4;
        _args[4] = arg5;
    }

    public MinervaCompound(String functor, MinervaTerm arg1, MinervaTerm arg2,
			   MinervaTerm arg3,MinervaTerm arg4,MinervaTerm arg5,
			   MinervaTerm arg6){
        _functor = functor;
        _args = new MinervaTerm[6];
        _args[0] = arg1;
        _args[1] = arg2;
        _args[2] = arg3;
        _args[3] = arg4;
        _args[4] = arg5;
        _args[5] = arg6;
    }

    private MinervaCompound(MinervaCompound cterm, MinervaTerm sub, int index) {
        // copies the args before index, puts sub at index and resolves the rest
        _functor = cterm._functor;
        _args = new MinervaTerm[ cterm._args.length ];
        for(int i=0; i<index; i++)
            _args[i] = cterm._args[i];
        _args[index] = sub;
        for(int i=index+1; i<_args.length; i++)
            _args[i] = cterm._args[i].resolve();
    }

    public int hashCode() {
        int result = _functor.hashCode();
        for(int i=0; i<_args.length; i++) {
			// Each step rotates the running hash left by three bits and adds the argument's hash,
			// so the order of the arguments changes the result.
			result = ((result << 3) | ((result >>> 27))) + _args[i].hashCode();
        }
        return result;
    }

    public MinervaTerm getArg(int arg) {
        return _args[arg];
    }

        public void setArg(int arg, MinervaTerm value) {
	    _args[arg] = value;
	}

    private String argsString() {
        String a = _args[0].toString();
        for(int i=1; i<_args.length; i++)
            a = a + "," + _args[i].toString();
        return a;
    }

    public int typeOf() {
        return COMPOUND;
    }

    public String getFunctor() {
        return _functor;
    }

    public boolean equals(Object obj) {
        
        if ( obj instanceof MinervaCompound ) {
            MinervaCompound ca = (MinervaCompound) obj;
            if ( _args.length == ca._args.length && _functor.equals(ca._functor) ) {
              for(int i=0; i<_args.length; i++) {
                if ( !_args[i].equals(ca._args[i]) )
                  return false;
              }
            } else
                return false;
            return true;
        }
        else
            return false;
    }

    /**
     * x is the slot that should refer to this term and i is the next free cell. If x sits just
     * before i, the term is placed inline at x: x=4, i=5 puts the key at 4 and the arguments from
     * 5 on. Otherwise coded[x] gets i, so x=2, i=9 puts the key at 9. Writes past the array are
     * skipped while i still advances.
     */
    int encode(Literals table, int[] coded, int x, int i) {
      
        if ( _index == 0 ) {
	  if ( x + 1 == i ) i--; else
            if ( x < coded.length )
              coded[x] = i;
            _index = i;
            int j = i;
            int s = _args.length;
            i += 1 + s;
            if ( i <= coded.length ) {
	      coded[j] = Procedure.keyOf(table, _functor, s);
            }
            // Arguments go in last to first; the last one gets slot j+s while i is j+1+s, so a
            // compound or list in last place lands inline right after this term's cells.
            for(; s > 0; s--)
				{
				  i = _args[s - 1].encode(table, coded, j + s, i);
				}
            return i;
        } else {
            if ( x < coded.length )
              coded[x] = _index;
            return i;
        }
    }

    public int getArity() {
        return _args.length;
    }

    /**
     * Arguments before the first one that resolve changes are shared as they are, and from that
     * one on the private constructor builds a copy; a term with no changes returns itself.
     */
    public MinervaTerm resolve() {
        MinervaTerm sub;
        for(int i=0; i<_args.length; i++) {
            sub = _args[i].resolve();
            if ( sub != _args[i] )
                return new MinervaCompound(this, sub, i);
        }
        return this;
    }
}
