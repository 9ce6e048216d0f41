/*
 * Base for compound terms, giving the functor name, the arity and indexed read and write access to
 * the arguments.
 */
package com.cyvilin.minerva;

import java.io.Serializable;

public abstract class MinervaStruct extends MinervaTerm implements Serializable
{

	static final long serialVersionUID = 5336863431901225311L;

	public abstract MinervaTerm getArg(int idx);
	public abstract void setArg(int idx, MinervaTerm term);
	
	public abstract String getFunctor();
	public abstract int getArity();

}
