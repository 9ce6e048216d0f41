/*
 * Reads or writes a static field through reflection for the machine. If the binding is read-only
 * or the first argument is unbound, it returns the field's value as a literal; otherwise it
 * converts the argument to the field's type, stores it and succeeds.
 */
package com.cyvilin.minerva;

import java.lang.reflect.Field;

class FieldBinding extends LiteralCompiler
{
    Field field;
    Class fieldType;
    boolean readOnly;

    FieldBinding(Field field, boolean readOnly)
    {
        super(1);
        this.field = field;
        this.fieldType = field.getType();
        this.readOnly = readOnly;
    }

    Literal call(AbstractMachine machine) throws Exception
    {
        int valueRef = machine.derefCell(0);
        if (this.readOnly || machine.isVar(valueRef))
        {
            return this.makeLiteral(machine, this.field.get(null));
        }
        else
        {
            this.field.set(null, machine.toObjectOfClass(valueRef, this.fieldType));
            return machine.makeTrueGoal(machine.derefCell(1));
        }
    }
}
