/*
 * Holds a predicate name and its arity for one entry of the index written by MinJar.
 */
package com.cyvilin.minerva.minjar;

class PredicateInfo{
	private String m_name;
	private int m_arity;

	PredicateInfo(String arg_name, int arg_arity){
		m_name = arg_name;
		m_arity = arg_arity;
	}

	String getName(){
		return m_name;
	}

	int getArity(){
		return m_arity;
	}
}
