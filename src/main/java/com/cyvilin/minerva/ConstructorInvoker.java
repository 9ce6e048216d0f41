/*
 * Builds an object from machine arguments: call converts each dereferenced cell i to paramTypes[i]
 * in the shared args array, invokes the constructor with that array and wraps the new instance
 * with makeLiteral.
 */
package com.cyvilin.minerva;

import java.lang.reflect.Constructor;

class ConstructorInvoker extends ParamCall {
    Constructor constructor;

    ConstructorInvoker(Constructor ctor, int arity) {
	super(arity, ctor.getParameterTypes());
	constructor = ctor;
    }

    Literal call(AbstractMachine machine) throws Exception {
	for (int i = 0; i < paramTypes.length; i++) {
	    args[i] = machine.toObjectOfClass(machine.derefCell(i), paramTypes[i]);
	}
	return makeLiteral(machine, constructor.newInstance(args));
    }
}
