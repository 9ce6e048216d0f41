/*
 * An atom wraps a name string; the atom named [] also serves as the empty list, so the list
 * queries succeed for it and throw IllegalArgumentException for any other atom. Equality and
 * hashing both go by the name alone.
 */
package com.cyvilin.minerva;

import java.io.Serializable;
import java.util.Enumeration;

public class MinervaAtom extends MinervaTerm implements Enumeration, Serializable{
	static final long serialVersionUID = 4255613505435161608L;
    private String _name;

    public Object nextElement() {
        return null;
    }

    public String toString() {
        return _name;
    }

    public MinervaAtom(String name) {
        _name = name;
    }

    public int hashCode() {
	return _name.hashCode();
    }

    public boolean hasMoreElements() {
        return false;
    }

    /**
     * As the empty list the atom is its own enumeration, whose hasMoreElements is false, so
     * iterating it yields nothing.
     */
    public Enumeration getEnumeration()
	throws IllegalArgumentException {
	if ( isList() )
	    return this;
	else
	    throw new IllegalArgumentException( toString() );
    }
    public int typeOf() {
        return ATOM;
    }

    void append3(MinervaTerm rest)
	throws IllegalArgumentException {
	if ( _name.equals("[]") && rest.getListLength() == 0 )
	    return;
	else
	    throw new IllegalArgumentException(toString());
    }

    public boolean isList() {
	return _name.equals("[]");
    }

    public boolean equals(Object other) {
	if ( other instanceof MinervaAtom ) {
	    MinervaAtom a = (MinervaAtom) other;
	    return _name.equals(a._name);
	} else
	    return false;
    }

    /**
     * An atom takes no extra cells: it writes its symbol code into slot i when that slot lies
     * inside the array and returns next unchanged.
     */
    int encode(Literals table, int[] coded, int i, int next) {
	if ( i < coded.length )
	    coded[i] = Symbol.hash(table, _name);
	return next;
    }

    public String[] getStringArray() {
	return new String[0];
    }

    public MinervaTerm[] getTermArray() {
        return new MinervaTerm[0];
    }

    public String stringValue()  {
	return _name;
    }

    public int getListLength() throws IllegalArgumentException {
	if ( isList() )
	    return 0;
	else
	    throw new IllegalArgumentException(toString());
    }    
}
