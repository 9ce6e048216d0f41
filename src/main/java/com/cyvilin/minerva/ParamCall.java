/*
 * Base for reflective calls: holds the parameter types and one args array of the same length,
 * which subclasses fill on each call.
 */
package com.cyvilin.minerva;

abstract class ParamCall extends LiteralCompiler {
    Class[] paramTypes;
    Object[] args;
    
    ParamCall(int arity, Class[] types) {
	super(arity);
	paramTypes = types;
	args = new Object[paramTypes.length];
    }
}
