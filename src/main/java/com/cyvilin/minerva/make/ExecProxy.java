/*
 * Starts a process for args with pwd as its working directory.
 */
package com.cyvilin.minerva.make;

public interface ExecProxy
{
	Process execute_process(String pwd, String[] args) throws Exception;
}
