/*
 * Accepts names that end with the pattern minus its first character, so '*.java' accepts 'A.java'.
 */
package com.cyvilin.minerva.make;

import java.io.File;
import java.io.FilenameFilter;

class PatternSelector implements FilenameFilter
{
	private String	pattern;
	
	PatternSelector(String pattern)
	{
		this.pattern = pattern.substring(1);
	}
	
	public boolean accept(File dir, String name)
	{
		
		return name.endsWith(pattern);
	}
}
