/*
 * Exception with the fixed kind "system_error" plus the type text the caller passes.
 */
package com.cyvilin.minerva;

public class MinervaSystemError extends MinervaException
{
	public MinervaSystemError(String type)
	{
		super("system_error", type);
	}

}
