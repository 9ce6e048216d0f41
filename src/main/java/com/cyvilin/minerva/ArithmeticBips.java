/*
 * Implements the arithmetic and numeric-comparison builtins listed in BIP_DESCRIPTORS, and
 * evaluate dispatches on the descriptor index. Each builtin reads its arguments from registry
 * cells 0 upward, with the continuation goal in the cell after them. When the operands are numbers
 * it computes the value directly, rearranges the cells and returns unify3Goal, makeGoal or
 * trueGoal. When an operand is an atom or compound, getLongValue and getDoubleValue raise
 * PrologMessageException. The builtin then places a new goal in cell 0: the same builtin applied
 * to fresh variables, nested inside evaluateTerm goals that bind those variables.
 */
package com.cyvilin.minerva;

class ArithmeticBips extends MrvaSysBip {
    /**
     * Bit flags for comparison outcomes; compareTerms receives them ORed into a mask, e.g. =< is
     * LESS|EQUAL = 3, and a test succeeds when the mask shares a bit with the computed outcome.
     */
    final static int LESS = 0x01;
    final static int EQUAL = 0x02;
    final static int GREATER = 0x04;

    /**
     * The array position is the id evaluate switches on, so entries must stay in step with its
     * cases. Arities count argument cells only; the continuation goal sits in the next cell, as
     * add reading cells 0 to 3 for arity 3 shows. "-" and system__evaluate each appear twice, told
     * apart by arity.
     */
    static MrvaBipDescr[] BIP_DESCRIPTORS = {
        new MrvaBipDescr("+", 3), //0
        new MrvaBipDescr("-", 3), //1
        new MrvaBipDescr("*", 3), //2
        new MrvaBipDescr("/", 3), //3
        new MrvaBipDescr("//", 3),//4
        new MrvaBipDescr("-", 2), //5
        new MrvaBipDescr("inc", 2), //6
        new MrvaBipDescr("dec", 2), //7
        new MrvaBipDescr("system__evaluate", 3), //8
        new MrvaBipDescr("system__evaluate", 4), //9
        new MrvaBipDescr("is", 2), //10
        new MrvaBipDescr("<", 2), //11
        new MrvaBipDescr("=<", 2), //12
        new MrvaBipDescr(">", 2), //13
        new MrvaBipDescr(">=", 2), //14
        new MrvaBipDescr("=:=", 2), //15
        new MrvaBipDescr("=\\=", 2), //16
        new MrvaBipDescr("system__long_bits", 2) //17
    };

    // Indexed by comparison mask - 1
    private static final String[] COMPARE_OPERATORS = {
        "<", "=:=", "=<", ">", "=\\=", ">="
    };

    /**
     * Turns an evaluable expression into a goal by appending two arguments: the variable that
     * should receive its value and the goal to continue with. An atom a becomes a(arg1, arg2), and
     * a compound f(X, Y) becomes f(X, Y, arg1, arg2), named by the dereferenced functor's text.
     * Any other term is reported as a type error for evaluable.
     */
    private int evaluateTerm(int code, 
                             int arg1, int arg2) throws MinervaException {
        if(TermMachine.isAtomTag(code)) {
            String name = registry.getAtomName(code);
            return registry.allocNamed(name, arg1, arg2);
        } else if(registry.isCompound(code)) {
            Literal functor = registry.getLiteral(code);
            int argc = functor.getArity();
            int[] refs = new int[argc + 2];
            for(int i = 0; i < argc; ++i) {
                refs[i] = registry.getArgRef(i, code);
            }
            refs[argc] = arg1;
            refs[argc + 1] = arg2;
            functor = functor.deref();
            return registry.allocNamed(((Symbol) functor).getText(), refs);
        }
        registry.throwTypeError("evaluable", code);
        return arg2;
    }

    /**
     * Cells 0 and 1 hold the operands, cell 2 the result term and cell 3 the goal. Two integers
     * are summed as longs, so 2 + 3 gives integer 5. Otherwise both are read as doubles, so 2 +
     * 1.5 gives 3.5.
     */
    Literal add() throws MinervaException {
        int op1 = registry.derefCell(0);
        int op2 = registry.derefCell(1);
        int res = registry.derefCell(2);
        int goal = registry.derefCell(3);
        try {
            int result;
            if(registry.isInteger(op1) && 
               registry.isInteger(op2)) {
                long i1 = getLongValue(op1);
                long i2 = getLongValue(op2);
                result = registry.fromLong(i1 + i2);
            } else {
                double d1 = getDoubleValue(op1);
                double d2 = getDoubleValue(op2);
                result = registry.fromDouble(d1 + d2);
            }
            return registry.makeGoal(result, res, goal);
        } catch(PrologMessageException e) {
        }
        // Rebuilds the call with the non-numeric operands evaluated first, e.g. f(A) + 1 becomes
        // f(A, V, +(V, 1, R, G)) in cell 0.
        return callNamedBipSpread("+", true);
    }

    /**
     * A conversion failure on an atom or compound becomes PrologMessageException("evaluable"), so
     * the caller falls back to goal building; failures on other terms are rethrown unchanged.
     */
    private long getLongValue(int code) throws MinervaException,
                                                PrologMessageException {
        try {
            return registry.toLongChecked(code);
        } catch(MinervaException e) {
            if(TermMachine.isAtomTag(code) || 
               registry.isCompound(code)) {
                throw new PrologMessageException("evaluable");
            }
            throw e;
        }
    }

    /**
     * Same fallback rule as getLongValue, applied to double conversion.
     */
    private double getDoubleValue(int code) throws MinervaException,
                                                   PrologMessageException {
        try {
            return registry.toDoubleChecked(code);
        } catch(MinervaException e) {
            if(TermMachine.isAtomTag(code) || 
               registry.isCompound(code)) {
                throw new PrologMessageException("evaluable");
            }
            throw e;
        }
    }

    // Builds a goal that first evaluates the non-numeric operands into
    // fresh variables and then calls the named builtin on them.
    private Literal callNamedBipSpread(String name, 
                                       boolean is3) throws MinervaException {
        // Numeric operands pass through unchanged. The is3 flag chooses between a builtin with a
        // result cell, where cells 2 and 3 are copied as result and goal, and a comparison, whose
        // cell 2 is the goal.
        int op1 = registry.derefCell(0);
        int op2 = registry.derefCell(1);
        int arg1 = TermMachine.isNumeric(op1) ? op1 : registry.newVar();
        int arg2 = TermMachine.isNumeric(op2) ? op2 : registry.newVar();
        int code;
        
        if(is3) {
            code = registry.allocNamed(name, arg1, arg2, 
                                     registry.derefCell(2),
                                     registry.derefCell(3));
        } else {
            code = registry.allocNamed(name, arg1, arg2, 
                                     registry.derefCell(2));
        }
        // op2 is wrapped first so that op1's evaluation becomes the outermost goal, with op2's
        // evaluation and then the builtin call in its continuation.
        if(arg2 != op2) {
            code = evaluateTerm(op2, arg2, code);
        }
        if(arg1 != op1) {
            code = evaluateTerm(op1, arg1, code);
        }
        registry.setCell(0, code);
        return registry.trueGoal;
    }

    
    /**
     * Always divides as longs, truncating toward zero as Java's / does: 7 // 2 gives 3 and -7 // 2
     * gives -3.
     */
    Literal intDivide() throws MinervaException {
        int op1 = registry.derefCell(0);
        int op2 = registry.derefCell(1);
        try {
            int result;
            long i1 = getLongValue(op1);
            long i2 = getLongValue(op2);
            result = registry.fromLong(i1 / i2);
            // Shifts result and goal from cells 2 and 3 down to 1 and 2. The order matters,
            // because cell 2 must be read before it is overwritten. Cell 0 then takes the
            // quotient, giving the value, result, goal layout returned with unify3Goal.
            registry.copyCell(2, 1);
            registry.copyCell(3, 2);
            registry.setCell(0, result);
            return registry.unify3Goal;
        } catch(PrologMessageException e) {
        }
        return callNamedBipSpread("//", true);
    }

    /**
     * Same integer-or-double split as add: 5 - 7 gives integer -2 and 5 - 0.5 gives 4.5.
     */
    Literal subtract() throws MinervaException {
        int op1 = registry.derefCell(0);
        int op2 = registry.derefCell(1);
        int res = registry.derefCell(2);
        int goal = registry.derefCell(3);
        try {
            int result;
            if(registry.isInteger(op1) && registry.isInteger(op2)) {
                long i1 = getLongValue(op1);
                long i2 = getLongValue(op2);
                result = registry.fromLong(i1 - i2);
            } else {
                double d1 = getDoubleValue(op1);
                double d2 = getDoubleValue(op2);
                result = registry.fromDouble(d1 - d2);
            }
            return registry.makeGoal(result, res, goal);
        } catch(PrologMessageException e) {
        }
        return callNamedBipSpread("-", true);
    }
    
    /**
     * Same split as add: 3 * 4 gives integer 12 and 3 * 0.5 gives 1.5.
     */
    Literal multiply() throws MinervaException {
        int op1 = registry.derefCell(0);
        int op2 = registry.derefCell(1);
        int res = registry.derefCell(2);
        int goal = registry.derefCell(3);
        try {
            int result;
            if(registry.isInteger(op1) && registry.isInteger(op2)) {
                long i1 = getLongValue(op1);
                long i2 = getLongValue(op2);
                result = registry.fromLong(i1 * i2);
            } else {
                double d1 = getDoubleValue(op1);
                double d2 = getDoubleValue(op2);
                result = registry.fromDouble(d1 * d2);
            }
            return registry.makeGoal(result, res, goal);
        } catch(PrologMessageException e) {
        }
        return callNamedBipSpread("*", true);
    }

    /**
     * Always divides as doubles, so 7 / 2 gives 3.5 even for two integers. Cell 0 is overwritten
     * before the shift, which is harmless because both operands were already read.
     */
    Literal divide() throws MinervaException {
        int op1 = registry.derefCell(0);
        int op2 = registry.derefCell(1);
        try {
            double d1 = getDoubleValue(op1);
            double d2 = getDoubleValue(op2);
            registry.setCell(0, registry.fromDouble(d1 / d2));
            registry.copyCell(2, 1);
            registry.copyCell(3, 2);
            return registry.unify3Goal;
        } catch(PrologMessageException pme) {
        }
        return callNamedBipSpread("/", true);
    }

    /**
     * An id with no case returns failGoal. Cases 11 to 16 differ only in the outcome mask passed
     * to compareTerms.
     */
    public Literal evaluate(int id) throws MinervaException {
        switch(id) {
        case 0: return add();
        case 1: return subtract();
        case 2: return multiply();
        case 3: return divide();
        case 4: return intDivide();
        case 5: return negate();
        case 6: return increment();
        case 7: return decrement();
        case 8: return evaluateMathFunction();
        case 9: return evaluateBinaryOp();
        case 10: return unifyIs();
        case 11: return compareTerms(LESS);
        case 12: return compareTerms(LESS | EQUAL);
        case 13: return compareTerms(GREATER);
        case 14: return compareTerms(GREATER | EQUAL);
        case 15: return compareTerms(EQUAL);
        case 16: return compareTerms(LESS | GREATER);
        case 17: return doubleBits();
        }

        return registry.failGoal;
    }

    ArithmeticBips() {
        super(BIP_DESCRIPTORS);
    }
    
    /**
     * Replaces cell 0 with the IEEE 754 bit pattern of its double value as an integer, e.g. 1.0
     * gives 0x3FF0000000000000. Conversion errors are not caught here, so there is no
     * goal-building fallback.
     */
    Literal doubleBits() throws MinervaException {
        double d = registry.toDoubleChecked(registry.derefCell(0));
        registry.setCell(0, registry.fromLong(Double.doubleToLongBits(d)));
        return registry.unify3Goal;
    }
    
    /**
     * Cell 0 is the result term, cell 1 the expression and cell 2 the goal. A number needs no
     * evaluation, so the cells go straight to unify3Goal. Otherwise the expression becomes the
     * goal with result and continuation appended, e.g. X is 1 + 2 becomes +(1, 2, X, G), which the
     * arity-3 "+" builtin, add, then handles.
     */
    Literal unifyIs() throws MinervaException {
        int expr = registry.derefCell(1);
        if(TermMachine.isNumeric(expr)) {
            return registry.unify3Goal;
        } 
        registry.setCell(0, evaluateTerm(expr, registry.derefCell(0),
                                         registry.derefCell(2)));
        return registry.trueGoal;
    }
    
    /**
     * Cells 0 and 1 are the operands and cell 2 the goal; on success the goal is copied into cell
     * 0 and trueGoal is returned. Identical term codes count as EQUAL without conversion.
     * Otherwise two integers compare as longs and any other numeric pair as doubles, so 1 < 1.5
     * holds. With NaN neither < nor == holds, so the outcome is GREATER.
     */
    Literal compareTerms(int mask) throws MinervaException {
        int arg1 = registry.derefCell(0);
        if(TermMachine.isNumeric(arg1)) {
            int arg2 = registry.derefCell(1);
            if(arg1 == arg2) {
                if((mask & EQUAL) != 0) {
                    registry.copyCell(2, 0);
                    return registry.trueGoal;
                }
                return registry.failGoal;
            }
            if(TermMachine.isNumeric(arg2)) {
                int result;
                if(registry.isInteger(arg1) && registry.isInteger(arg2)) {
                    long l1 = registry.toLongChecked(arg1);
                    long l2 = registry.toLongChecked(arg2);
                    result = l1 < l2 ? LESS : l1 == l2 ? EQUAL : GREATER;
                } else {
                    double d1 = registry.toDoubleChecked(arg1);
                    double d2 = registry.toDoubleChecked(arg2);
                    result = d1 < d2 ? LESS : d1 == d2 ? EQUAL : GREATER;
                }
                if((mask & result) != 0) {
                    registry.copyCell(2, 0);
                    return registry.trueGoal;
                }
                return registry.failGoal;
            }
        }
        
        // Any other case leads here, and mask - 1 picks the operator name: GREATER|EQUAL = 6 gives
        // index 5, ">=", and LESS|GREATER = 5 gives =\=.
        return callNamedBipSpread(COMPARE_OPERATORS[mask - 1], false);
    }
    
    /**
     * Keeps the op code from cell 0 and puts a fresh variable in place of the argument. It then
     * wraps system__evaluate(op, V, result, goal) in the evaluation of the argument expression.
     */
    private Literal callSystemEvaluate() throws MinervaException {
        int code = registry.derefCell(1);
        int arg1 = registry.newVar();
        int call = registry.allocNamed("system__evaluate", registry.derefCell(0),
                                  arg1, registry.derefCell(2), 
                                  registry.derefCell(3));
        call = evaluateTerm(code, arg1, call);
        registry.setCell(0, call);
        return registry.trueGoal;
    }
    
    /**
     * Cell 0 is an integer op code, cells 1 and 2 the operands, cell 3 the result and cell 4 the
     * goal. Code 0 is a power on doubles, so 2 and 10 give 1024.0. Codes 1 to 7 apply %, <<, >>,
     * >>>, &, | and / on longs, e.g. code 2 with 1 and 3 gives 8. Any other code leaves the first
     * operand as the value.
     */
    Literal evaluateBinaryOp() throws MinervaException {
        int op = (int) registry.toLongChecked(registry.derefCell(0));
        int op1 = registry.derefCell(1);
        int op2 = registry.derefCell(2);
        try {
            int result;
            if(op == 0) {
                double value = Math.pow(getDoubleValue(op1),
                                        getDoubleValue(op2));
                result = registry.fromDouble(value);
            } else {
                long value = getLongValue(op1);
                long arg = getLongValue(op2);
                switch(op) {
                case 1: value %= arg; break;
                // The count is cast to int, and Java uses only its low six bits for a long shift,
                // so a count of 65 shifts by 1.
                case 2: value <<= (int) arg; break;
                case 3: value >>= (int) arg; break;
                case 4: value >>>= (int) arg; break;
                case 5: value &= arg; break;
                case 6: value |= arg; break;
                case 7: value /= arg; break;
                }
                result = registry.fromLong(value);
            }
            // Moves result and goal down to cells 1 and 2, reading each before it is overwritten,
            // as in intDivide.
            registry.copyCell(3, 1);
            registry.copyCell(4, 2);
            registry.setCell(0, result);
            return registry.unify3Goal;
        } catch(PrologMessageException pme) {
        }
        return callSystemEvaluateSpread();
    }

    /**
     * Binary counterpart of callNamedBipSpread. The op code, result and goal pass through, and
     * non-numeric operands become fresh variables. Evaluation goals for op2 and then op1 are
     * wrapped around the rebuilt five-argument system__evaluate call.
     */
    private Literal callSystemEvaluateSpread() throws MinervaException {
        int op1 = registry.derefCell(1);
        int op2 = registry.derefCell(2);
        int arg1 = TermMachine.isNumeric(op1) ? op1 : registry.newVar();
        int arg2 = TermMachine.isNumeric(op2) ? op2 : registry.newVar();
        int[] vars = new int[5];
        
        vars[0] = registry.derefCell(0);
        vars[1] = arg1;
        vars[2] = arg2;
        vars[3] = registry.derefCell(3);
        vars[4] = registry.derefCell(4);
        int code = registry.allocNamed("system__evaluate", vars);
        if(arg2 != op2) {
            code = evaluateTerm(op2, arg2, code);
        }
        if(arg1 != op1) {
            code = evaluateTerm(op1, arg1, code);
        }
        registry.setCell(0, code);
        return registry.trueGoal;
    }

    /**
     * Builds name(V, result, goal) from cells 1 and 2 and wraps it in the evaluation of the cell 0
     * expression into V. It always takes a fresh variable, since its only callers reach it after
     * the operand raised PrologMessageException.
     */
    private Literal callNamedBip(String name) throws MinervaException {
        int code = registry.derefCell(0);
        int arg1 = registry.newVar();
        int functor = registry.allocNamed(name, arg1, 
                                          registry.derefCell(1),
                                          registry.derefCell(2));
        functor = evaluateTerm(code, arg1, functor);
        registry.setCell(0, functor);
        return registry.trueGoal;
    }

    /**
     * Cell 0 is an integer function code, cell 1 the argument, cell 2 the result and cell 3 the
     * goal. Codes 0 to 11 apply a java.lang.Math function to the double value. Ceil and floor are
     * cast to long and round already yields a long, so ceil of 2.1 gives integer 3. Code 12 is
     * bitwise complement on a long, so 5 gives -6. An unknown code leaves the argument as the
     * value.
     */
    Literal evaluateMathFunction() throws MinervaException {
        int arg = registry.derefCell(1);
        int op = (int) registry.toLongChecked(registry.derefCell(0));
        try {
            switch(op) {
            case 0: arg = registry.fromDouble(Math.
                                              acos(getDoubleValue(arg))); break;
                
            case 1: arg = registry.fromDouble(Math.
                                              asin(getDoubleValue(arg))); break;
                
            case 2: arg = registry.fromDouble(Math.
                                              atan(getDoubleValue(arg))); break;
                
            case 3: arg = registry.fromLong((long) Math.
                                               ceil(getDoubleValue(arg))); break;
            case 4: arg = registry.fromDouble(Math.
                                              cos(getDoubleValue(arg))); break;
            case 5: arg = registry.fromDouble(Math.
                                              exp(getDoubleValue(arg))); break;
            case 6: arg = registry.fromLong((long) Math.
                                               floor(getDoubleValue(arg))); break;
            case 7: arg = registry.fromDouble(Math.
                                              log(getDoubleValue(arg))); break;
            case 8: arg = registry.fromLong(Math.
                                            round(getDoubleValue(arg))); break;
            case 9: arg = registry.fromDouble(Math.
                                              sin(getDoubleValue(arg))); break;
            case 10: arg = registry.fromDouble(Math.
                                               sqrt(getDoubleValue(arg))); break;
            case 11: arg = registry.fromDouble(Math.
                                               tan(getDoubleValue(arg))); break;

            case 12: arg = registry.fromLong(~getLongValue(arg)); break;
            }
            registry.copyCell(2, 1);
            registry.copyCell(3, 2);
            registry.setCell(0, arg);
            return registry.unify3Goal;
        } catch(PrologMessageException pme) {
        }
        return callSystemEvaluate();
    }

    /**
     * Cell 0 is the operand, cell 1 the result and cell 2 the goal, already the layout unify3Goal
     * is returned with, so only cell 0 is replaced. Integers stay integers, so 4 gives 3, and
     * other numbers become doubles, so 4.5 gives 3.5.
     */
    Literal decrement() throws MinervaException {
        int op1 = registry.derefCell(0);
        try {
            int result;
            if(registry.isInteger(op1)) {
                long i1 = getLongValue(op1);
                result = registry.fromLong(i1 - 1);
            } else {
                double d1 = getDoubleValue(op1);
                result = registry.fromDouble(d1 - 1);
            }
            registry.setCell(0, result);
            return registry.unify3Goal;
        } catch(PrologMessageException e) {
        }
        return callNamedBip("dec");
    }

    /**
     * Same cell use as decrement: 5 gives -5 and 2.5 gives -2.5.
     */
    Literal negate() throws MinervaException {
        int op1 = registry.derefCell(0);
        try {
            int result;
            if(registry.isInteger(op1)) {
                long i1 = getLongValue(op1);
                result = registry.fromLong(-i1);
            } else {
                double d1 = getDoubleValue(op1);
                result = registry.fromDouble(-d1);
            }
            registry.setCell(0, result);
            return registry.unify3Goal;
        } catch(PrologMessageException e) {
        }
        return callNamedBip("-");
    }

    /**
     * Same cell use as decrement: 4 gives 5 and 4.5 gives 5.5.
     */
    Literal increment() throws MinervaException {
        int op1 = registry.derefCell(0);
        try {
            int result;
            if(registry.isInteger(op1)) {
                long i1 = getLongValue(op1);
                result = registry.fromLong(i1 + 1);
            } else {
                double d1 = getDoubleValue(op1);
                result = registry.fromDouble(d1 + 1);
            }
            registry.setCell(0, result);
            return registry.unify3Goal;
        } catch(PrologMessageException e) {
        }
        return callNamedBip("inc");
    }
}
