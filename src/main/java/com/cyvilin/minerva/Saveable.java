package com.cyvilin.minerva;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

interface Saveable {

	/**
	 * Each implementation writes its own data to outStream, given the labels of the save.
	 */
	void saveData(DataOutputStream outStream, Hashtable labels) throws IOException;

}
