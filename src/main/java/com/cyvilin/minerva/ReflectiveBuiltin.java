/*
 * Wraps a reflected Java method so the machine can call it. call converts the dereferenced
 * argument cells to the method's parameter classes, invokes the method, and maps its return value
 * onto a goal or a literal. Exceptions from conversion or invocation propagate out of call.
 */
package com.cyvilin.minerva;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

class ReflectiveBuiltin extends ParamCall {

	Method method;
	Class declaringClass;
	int resultKind;
	boolean isStatic;

	static final int RESULT_VOID = 0;
	static final int RESULT_BOOLEAN = 1;
	static final int RESULT_OTHER = 2;

	/**
	 * The result kind is fixed once from the return type, so call only switches on an int per
	 * call.
	 */
	ReflectiveBuiltin(Method method, int operandIndex) {
		super(operandIndex, method.getParameterTypes());
		Class resultType = method.getReturnType();
		if (resultType == Void.TYPE)
			this.resultKind = RESULT_VOID;
		else if (resultType == Boolean.TYPE)
			this.resultKind = RESULT_BOOLEAN;
		else
			this.resultKind = RESULT_OTHER;
		this.method = method;
		this.declaringClass = method.getDeclaringClass();
		this.isStatic = Modifier.isStatic(method.getModifiers());
	}

	Literal call(AbstractMachine machine) throws Exception {
		Object objectThis = null;
		// A static method takes its arguments from cell 0 upward. An instance method takes its
		// receiver from cell 0 and its arguments from cell 1 onward, so a two-parameter instance
		// method reads cells 0 to 2.
		if (isStatic)
			for (int i = 0; i < paramTypes.length; i++)
				args[i] = machine.toObjectOfClass(machine.derefCell(i), paramTypes[i]);
		else {
			objectThis = machine.toObjectOfClass(machine.derefCell(0), declaringClass);
			for (int i = 0; i < paramTypes.length; i++)
				args[i] = machine.toObjectOfClass(machine.derefCell(i + 1), paramTypes[i]);
		}
		switch (resultKind) {
			case RESULT_VOID:
				method.invoke(objectThis, args);
				// Void methods succeed with a true goal built from the cell at operandIndex.
				return machine.makeTrueGoal(machine.derefCell(operandIndex));
			case RESULT_BOOLEAN:
				Boolean resultBool = (Boolean)method.invoke(objectThis, args);
				if (resultBool.booleanValue())
					return machine.makeTrueGoal(machine.derefCell(operandIndex));
				else
					return machine.getFailGoal();
		}
		return makeLiteral(machine, method.invoke(objectThis, args));
	}

}
