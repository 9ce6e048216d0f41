/*
 * Reads or writes a reflected field from machine cells: cell 0 is converted to the target object,
 * a bound cell 1 is converted to the field's declared type and stored, giving a true goal built
 * from cell 2, and otherwise the field value comes back as a literal.
 */
package com.cyvilin.minerva;

import java.lang.reflect.Field;

class FieldAccess extends LiteralCompiler {
    Field field;
    Class fieldType;
    
    FieldAccess(Field f) {
	super(2);
	field = f;
	fieldType = field.getType();
    }
    
    Literal call(AbstractMachine machine) throws Exception {
	Object o = machine.toObject(machine.derefCell(0));
	int valueRef = machine.derefCell(1);
	// a bound value argument sets the field, an unbound one reads it
	if (!machine.isVar(valueRef)) {
	    field.set(o, machine.toObjectOfClass(valueRef, fieldType));
	    return machine.makeTrueGoal(machine.derefCell(2));
	}
	else {
	    return makeLiteral(machine, field.get(o));
	}
    }
}
