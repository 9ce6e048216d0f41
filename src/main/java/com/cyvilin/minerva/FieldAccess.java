package com.cyvilin.minerva;

import java.lang.reflect.Field;

class FieldAccess extends LiteralCompiler {
    Field field;
    Class fieldType;
    
    FieldAccess(Field f) {
	// Two arguments: the object in cell 0 and the value in cell 1.
	super(2);
	field = f;
	fieldType = field.getType();
    }
    
    Literal call(AbstractMachine km) throws Exception {
	// For a static field, get and set ignore o.
	Object o = km.toObject(km.derefCell(0));
	int result = km.derefCell(1);
	// a bound value argument sets the field, an unbound one reads it
	if (!km.isVar(result)) {
	    field.set(o, km.toObjectOfClass(result, fieldType));
	    // After a set, success continues with cell 2.
	    return km.makeTrueGoal(km.derefCell(2));
	}
	else {
	    return makeLiteral(km, field.get(o));
	}
    }
}
