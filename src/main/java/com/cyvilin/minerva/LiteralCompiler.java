/*
 * Base for objects whose call builds a Literal on a machine; makeLiteral converts a Java object
 * with fromJava and builds a goal between the cells at operandIndex - 1 and operandIndex.
 */
package com.cyvilin.minerva;

abstract class LiteralCompiler {
    LiteralCompiler(int operandIndex) {
        this.operandIndex = operandIndex;
    }
    abstract Literal call(AbstractMachine machine) throws Exception;
    Literal makeLiteral(AbstractMachine machine, Object javaObject) {
        return machine.makeGoal(machine.derefCell(operandIndex - 1),
                                machine.fromJava(javaObject),
                                machine.derefCell(operandIndex));
    }
    int operandIndex;
}
