/*
 * Base for numeric terms; each subclass must give its value both as a long and as a double.
 */
package com.cyvilin.minerva;

import java.io.Serializable;

public abstract class MinervaNumber extends MinervaTerm implements Serializable
{

	static final long serialVersionUID = -5748050411604023619L;
	
	
	public abstract long longValue();

	public abstract double doubleValue();



}
