/*
 * Runs a command in a chosen directory by changing the process-wide current directory through
 * com.ms.wfc.io.File, which is reached by reflection. Both Methods are looked up once and kept in
 * static fields. The previous directory is restored in a finally block, so it comes back even when
 * exec throws.
 */
package com.cyvilin.minerva.make;

import java.lang.reflect.Method;

public class MSExecProxy implements ExecProxy
{
	static Method		setDirMethod = null;
	static Method		getDirMethod = null;
	
	public Process execute_process(String pwd, String[] args) throws Exception
	{
		Process		process;
		
		// getDirMethod is assigned before setDirMethod, so a non-null setDirMethod implies both
		// lookups succeeded.
		if (setDirMethod == null)
		{
			Class		fileClass = Class.forName("com.ms.wfc.io.File");
			Class[]		gparam = new Class[0];
			Class[]		sparam = {"".getClass()};
			getDirMethod = fileClass.getMethod("getCurrentDirectory", gparam);
			setDirMethod = fileClass.getMethod("setCurrentDirectory", sparam);
		}
		Runtime	runtime = Runtime.getRuntime();
		Object[]	gobj = new Object[0];
		Object[]	sobj = new Object[1];
		Object	curdir;

		curdir = getDirMethod.invoke(null, gobj);

		sobj[0] = pwd;
		setDirMethod.invoke(null, sobj);
		try
		{
			process = runtime.exec(args);
		}
		finally
		{
			sobj[0] = curdir;
			setDirMethod.invoke(null, sobj);
		}

		return process;
	}
}
