/*
 * Starts a process in pwd by calling Runtime.exec(String[], String[], File) through reflection.
 * The Method is looked up once and cached statically.
 */
package com.cyvilin.minerva.make;

import java.io.File;
import java.lang.reflect.Method;

public class SunExecProxy implements ExecProxy
{
	static Method		execMethod = null;
	
	public Process execute_process(String pwd, String[] args) throws Exception
	{
		Process		process;

		Runtime	runtime = Runtime.getRuntime();
		if (execMethod == null)
		{
			Class[]      psig = {
					args.getClass(), 
					args.getClass(),
					Class.forName("java.io.File")
			};
			execMethod = runtime.getClass().getMethod("exec", psig);
		}

		// A null environment makes the child inherit the JVM's environment.
		Object[]	cmd_obj = {args, null, new File(pwd)};
		process =  (Process)execMethod.invoke(runtime, cmd_obj);
		
		return process;
	}
}
