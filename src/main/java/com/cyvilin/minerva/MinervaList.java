/*
 * A list cell pairs a head term with a tail term, and chains of cells ending in the shared [] atom
 * form proper lists. The create methods build chains from arrays, the array and enumeration views
 * first check through getListLength that the chain is proper, and encode writes each cell as three
 * int cells using the same position mark in _index as compound terms, which reset clears again.
 */
package com.cyvilin.minerva;

import java.io.Serializable;
import java.util.Enumeration;

public class MinervaList extends MinervaStruct implements Serializable{

	static final long serialVersionUID = 5748105118101831094L;

	private MinervaTerm _head;
    private MinervaTerm _tail;

    private transient int _index;

    {
        _index = 0;
    }

    private static transient MinervaTerm _nil = new MinervaAtom("[]");

    MinervaTerm extend(MinervaTerm tail)
    {
        if ( _index == 0 )
        {
            _index = 1;
            tail = _head.extend(tail);
            tail = _tail.extend(tail);
            return tail;
        }
        else
            return tail;
    }

    public void reset()
    {
        _index = 0;
        _head.reset();
        _tail.reset();
    }

    public String toString()
    {
        return "[" + _head + tailString() + "]";
    }

    public MinervaList(MinervaTerm head, MinervaTerm tail)
    {
        _head = head;
        _tail = tail;
    }

    public MinervaList()
    {
        _head = _nil;
        _tail = _nil;
    }

    public static MinervaTerm create(String[] args)
    {
        return create(args, 0, args.length);
    }

    /**
     * Elements are taken from the end and prepended, so their order is kept: create({"a","b","c"})
     * makes [c], then [b,c], then [a,b,c]. The loop reads args[from] through args[from+max-1]; a
     * negative from, or a from not below max, yields the empty list atom.
     */
    public static MinervaTerm create(String[] args, int from, int max)
    {
        MinervaTerm list = _nil;

	if ( from >= 0 && from < max ) {
	    for(int i=max+from; --i >= from;) {
	        list = new MinervaList(new MinervaAtom(args[i]), list);
	    }
	}

        return list;
    }

    public static MinervaTerm create(MinervaTerm[] args)
    {
        return create(args, 0, args.length);
    }

    public static MinervaTerm create(MinervaTerm[] args, int from, int max)
    {
        MinervaTerm list = _nil;

	if ( from >= 0 && from < max ) {
	    for(int i = from+max; --i >= from;) {
	        list = new MinervaList(args[i], list);
	    }
	}

        return list;
    }

    public int hashCode()
    {
        return (_head.hashCode() << 10) + _tail.hashCode();
    }

    public MinervaTerm getArg(int arg)
    {
        if ( arg == 0 )
            return _head;
        else
            return _tail;
    }
    
    public void setArg(int arg, MinervaTerm value)
    {
	if ( arg == 0 )
	    _head = value;
	else
	    _tail = value;
    }
	
	
    public Enumeration getEnumeration()
        throws IllegalArgumentException
    {
        getListLength(); // throws unless this is a proper list
        return new ListEnumeration(this);
    }

    public int typeOf()
    {
        return LIST;
    }

    /**
     * Walks this list and rest in step, setting each head of rest to the matching head here; when
     * this list ends in [], the atom's check requires rest to be exhausted too, and a rest that is
     * not a list cell throws IllegalArgumentException.
     */
    void append3(MinervaTerm rest)
        throws IllegalArgumentException
    {
        if ( rest.typeOf() == LIST )
        {
            MinervaList rl = (MinervaList) rest;
	    rl._head.setValue(_head);
            _tail.append3(rl._tail);
        }
        else
            throw new IllegalArgumentException( toString() );
    }


    /**
     * Each further list cell adds a comma and its head; a final [] adds nothing and any other tail
     * follows a bar, so a list a, b with tail X prints as [a,b|X].
     */
    private String tailString()
    {
	MinervaTerm last = _tail;
	String s = "";
	while ( last != null && last.typeOf() == LIST )
	{
	  MinervaList ml = (MinervaList) last;
	  s += "," + ml._head;
	  last = ml._tail;
	}
      if ( last == null )
	return s;
      else
      if ( last.typeOf() == ATOM && last.toString().equals("[]") )
	return s;
      else
        return s + "|" + last.toString();
    }

    public boolean isList()
    {
	return _tail.isList();
    }
    
    public String getFunctor()
    {
	return ".";
    }

    public boolean equals(Object other)
    {
        if ( other instanceof MinervaList )
        {
            MinervaList x = (MinervaList) other;
            // Heads and tails are compared with equals, recursively.
            return _head.equals( x._head ) && _tail.equals(x._tail);
        }
        else
        return false;
    }

    /**
     * Works like a compound, but with three cells: the ./2 key, the head and the tail link. The
     * tail goes first so that a tail cell, called with x=j+2 and i=j+3, lands inline in its own
     * link slot. For [a,b] with x=0, i=5: coded[0]=5, cells 5 to 9 hold the key, a, the key, b and
     * [], and 10 is returned.
     */
    int encode(Literals table, int[] coded, int x, int i)
    {
        if ( _index == 0 )
        {
            if ( x + 1 == i ) i--; else
            if ( x < coded.length )
              coded[x] = i;
            _index = i;
            int j = i;
            i += 3;
            if ( i <= coded.length ) {
	      coded[j] = Procedure.keyOf(table, ".", 2); // list data
            }
            i = _tail.encode(table, coded, j + 2, i); // links
            i = _head.encode(table, coded, j + 1, i); // data
            return i;	
        }
        else
        {
            if ( x < coded.length )
              coded[x] = _index;
            return i;
        }
    }

    public String[] getStringArray()
      throws IllegalArgumentException
    {
        int len = getListLength();
        String[] values = new String[len];

        MinervaTerm term = this;
        MinervaList list;
        for(int i=0; i<len; i++)
            {
              list = (MinervaList) term;
              values[i] = list._head.toString();
              term = list._tail;
            }
        return values;
    }

    public MinervaTerm[] getTermArray()
      throws IllegalArgumentException
    {
        int len = getListLength();
        MinervaTerm[] values = new MinervaTerm[len];

        MinervaTerm term = this;
        MinervaList list;
        for(int i=0; i<len; i++) {
            list = (MinervaList) term;
            values[i] = list._head;
            term = list._tail;
        }
        return values;
    }

    public int getArity()
    {
        return 2;
    }

    public MinervaTerm getHead()
    {
	return _head;
    }

    public MinervaTerm getTail()
    {
	return _tail;
    }

    

    public void setHead(MinervaTerm head)
    {
        _head = head;
    }

    public void setTail(MinervaTerm tail)
    {
        _tail = tail;
    }

    /**
     * Counts the chain of cells, then asks the final tail whether it is a list, which for an atom
     * holds only for []; so [a,b] gives 2 and [a,b|c] throws with the whole list's text.
     */
    public int getListLength()
    throws IllegalArgumentException
    {
      MinervaTerm list = this;
      int i = 0;

      while ( list instanceof MinervaList )
      {
	  i++;
	  list = ((MinervaList) list)._tail;
      }

      if ( list.isList() )
        return i;

      throw new IllegalArgumentException( toString() );
    }

    public MinervaTerm resolve() {
        MinervaTerm head;
        MinervaTerm tail;

        head = _head.resolve();
        tail = _tail.resolve();

        if ( head == _head && tail == _tail )
            return this;
        else
            return new MinervaList(head, tail);
    }
}
