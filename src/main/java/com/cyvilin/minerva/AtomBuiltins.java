/*
 * Implements the atom and number text builtins over the registry's argument cells. Each method
 * reads its arguments with derefCell, builds a string or term, writes the result into a cell with
 * setCell or copyCell, and returns a goal Literal for the caller to run next: true, fail, a unify
 * goal, or a call to a system helper for the nondeterministic cases. evaluate picks the method by
 * position in descriptors.
 */
package com.cyvilin.minerva;

class AtomBuiltins extends MrvaSysBip {

    /**
     * The flag is true for the codes variants and false for the chars variants, as evaluate passes
     * it. An empty string gives a list built from a zero-length array.
     */
    private int charsToList(String st, boolean quoted) throws MinervaException {
        int len = st.length();
        int[] items = new int[len];
        for (int i = 0; i < len; i++) items[i] = registry.encodeChar(st.charAt(i), quoted);
        return registry.newListFromArray(items);
    }

    /**
     * Bits in mode mark the unbound arguments: 1 Before, 2 Length, 4 After, 8 Sub. Cases with at
     * most one unknown among Before, Length and After have a single answer and are solved here.
     * The others are handed to system__sub_atom/6, including Before and After both unbound, which
     * has many positions.
     */
    Literal subAtom() throws MinervaException {
        int nextCell = 0;
        int start = 0;
        int len = 0;
        int end = 0;
        int mode = 0;
        String piece = "";
        int rootTerm = registry.derefCell(0);
        int beforeTerm = registry.derefCell(1);
        int lengthTerm = registry.derefCell(2);
        int afterTerm = registry.derefCell(3);
        int subTerm = registry.derefCell(4);
        registry.derefCell(5);
        String root = registry.getAtomName(rootTerm);
        if (registry.isVar(beforeTerm)) {
            mode |= 1;
        } else {
            start = toIntLimit(beforeTerm);
        }
        if (registry.isVar(lengthTerm)) {
            mode |= 2;
        } else {
            len = toIntLimit(lengthTerm);
        }
        if (registry.isVar(afterTerm)) {
            mode |= 4;
        } else {
            end = toIntLimit(afterTerm);
        }
        if (registry.isVar(subTerm)) {
            mode |= 8;
        } else {
            piece = registry.getAtomName(subTerm);
            // A bound Sub fixes the length. A bound Length that differs fails at once, and an
            // unbound Length takes Sub's length.
            if ((mode & 2) == 0 && len != piece.length()) return registry.failGoal;
            len = piece.length();
        }
        switch (mode) {
        case 0:
        case 8:
            // All of Before, Length and After are known, so they must add up exactly: 'hello' with
            // 1, 3, 1 passes.
            if (root.length() != (start + len + end)) return registry.failGoal;
            break;
        case 1:
        case 3:
        case 9:
            // For 'hello' with Length 3 and After 1, Before becomes 5 - 3 - 1 = 1.
            start = root.length() - len - end;
            if (start < 0) return registry.failGoal;
            break;
        case 2:
        case 10:
            // For 'hello' with Before 1 and After 1, Length becomes 3 and Sub later becomes 'ell'.
            len = root.length() - start - end;
            if (len < 0) return registry.failGoal;
            break;
        case 4:
        case 6:
        case 12:
            end = root.length() - len - start;
            if (end < 0) return registry.failGoal;
            break;
        case 5:
        case 7:
        case 11:
        case 13:
        case 14:
        case 15:
            return registry.getFunctor("system__sub_atom", 6);
        }
        // A bound Sub must occur exactly at start. An unbound Sub is cut out, and start + len
        // never passes the end because the sums above were checked.
        if ((mode & 8) == 0) {
            if (root.startsWith(piece, start)) {
                
            } else return registry.failGoal;
        } else {
            piece = root.substring(start, start + len);
        }
        // Each unbound argument is paired with its computed value in the next two cells from 0.
        // The Before value goes in cell 0 next to Before in cell 1. The continuation in cell 5 is
        // then copied after the pairs.
        if ((mode & 1) != 0) {
            registry.setCell(0, registry.fromLong(start));
            nextCell = 2;
        }
        if ((mode & 2) != 0) {
            registry.copyCell(2, nextCell);
            registry.setCell(nextCell + 1, registry.fromLong(len));
            nextCell += 2;
        }
        if ((mode & 4) != 0) {
            registry.copyCell(3, nextCell);
            registry.setCell(nextCell + 1, registry.fromLong(end));
            nextCell += 2;
        }
        if ((mode & 8) != 0) {
            registry.copyCell(4, nextCell);
            registry.setCell(nextCell + 1, registry.encodeAtom(piece));
            nextCell += 2;
        }
        registry.copyCell(5, nextCell);
        // Solved modes have at most two unbound arguments, so nextCell is 0, 2 or 4. That gives
        // plain true, one pair for unify3Goal or two pairs for unify5Goal.
        return (nextCell == 0) ? registry.trueGoal :
            ((nextCell == 2) ? registry.unify3Goal : registry.unify5Goal);
    }

    AtomBuiltins() { super(descriptors); }

    /**
     * The order here fixes the callIndex that evaluate switches on. atom_concat/2 joins a list and
     * atom_concat/3 is the three-argument form.
     */
    static MrvaBipDescr[] descriptors = {
        new MrvaBipDescr("atom_chars", 2),
        new MrvaBipDescr("atom_codes", 2),
        new MrvaBipDescr("number_chars", 2),
        new MrvaBipDescr("number_codes", 2),
        new MrvaBipDescr("atom_number", 2),
        new MrvaBipDescr("char_code", 2),
        new MrvaBipDescr("atom_length", 2),
        new MrvaBipDescr("atom_concat", 2),
        new MrvaBipDescr("atom_concat", 3),
        new MrvaBipDescr("sub_atom", 5),
        new MrvaBipDescr("atom_lower", 2),
        new MrvaBipDescr("atom_upper", 2)
    };

    /**
     * With the number unbound, the atom text is parsed and written over cell 0. Otherwise the
     * number is written as text over cell 1. Either way unify3Goal then compares the two. Integers
     * print as long text and other numbers as double text. Unparsable text raises
     * syntax_error(number).
     */
    Literal atomNumber() throws MinervaException {
        int numberTerm = registry.derefCell(1);
        if (registry.isVar(numberTerm)) {
            int resultTerm;
            try {
                resultTerm = registry.parseNumber(registry.getAtomName(registry.derefCell(0)));
            } catch (NumberFormatException e) {
                throw new MinervaException("syntax_error", "number");
            }
            registry.setCell(0, resultTerm);
            return registry.unify3Goal;
        }
        String crep = registry.isInteger(numberTerm) ? 
            String.valueOf(registry.toLongChecked(numberTerm)) :
            String.valueOf(registry.toDoubleChecked(numberTerm));
        registry.setCell(1, registry.encodeAtom(crep));
        return registry.unify3Goal;
    }

    Literal atomLower() throws MinervaException {
        String crep = registry.getAtomName(registry.derefCell(0));
        registry.setCell(0, registry.encodeAtom(crep.toLowerCase()));
        return registry.unify3Goal;
    }

    /**
     * Chooses a branch by which of the first two arguments and the full atom are bound, and passes
     * the continuation in cell 3 to every goal it builds. With both parts unbound it delegates to
     * system__atom_concat/4. Branches whose prefix or suffix test fails drop through to the final
     * fail.
     */
    Literal atomConcat() throws MinervaException {
        String part1 = "";
        int firstTerm = registry.derefCell(0);
        int secondTerm = registry.derefCell(1);
        int full = registry.derefCell(2);
        int rest = registry.derefCell(3);
        // The outer if has no braces, so the else if below pairs with the test on firstTerm.
        if (registry.isVar(firstTerm)) 
            if (registry.isVar(secondTerm)) {
                registry.getAtomName(full);
                return registry.getFunctor("system__atom_concat", 4);
            } else {
                String part2 = registry.getAtomName(secondTerm);
                String s = registry.getAtomName(full);
                // For part2 'lo' and full 'hello', part1 becomes 'hel'.
                if (s.endsWith(part2)) {
                    part1 = s.substring(0, s.length() - part2.length());
                    return registry.makeGoal(firstTerm, registry.encodeAtom(part1), rest);
                }
            }
        else if (registry.isVar(secondTerm)) {
            String part1s = registry.getAtomName(firstTerm);
            String s = registry.getAtomName(full);
            if (s.startsWith(part1s)) {
                String part2 = s.substring(part1s.length());
                return registry.makeGoal(secondTerm, registry.encodeAtom(part2), rest);
            }
        } else if (registry.isVar(full)) {
            String p1 = registry.getAtomName(firstTerm);
            String p2 = registry.getAtomName(secondTerm);
            return registry.makeGoal(full, registry.encodeAtom(p1 + p2), rest);
        } else {
            String p1 = registry.getAtomName(firstTerm);
            String p2 = registry.getAtomName(secondTerm);
            if (registry.getAtomName(full).compareTo(p1 + p2) == 0) {
                return registry.makeTrueGoal(rest);
            }
        }
        return registry.failGoal;
    }

    /**
     * Negative values go to throwDomainError. Values above Integer.MAX_VALUE are clamped, so
     * 3000000000 becomes 2147483647 and simply fails the later length checks.
     */
    int toIntLimit(int term) throws MinervaException {
        long v = registry.toLongChecked(term);
        if (v < 0) registry.throwDomainError("not_less_than_zero", term);
        if (v > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        else return (int)v;
    }

    /**
     * callIndex is the position in descriptors, so both lists must keep the same order.
     */
    public Literal evaluate(int callIndex) throws MinervaException {
        switch (callIndex) {
        case 0: return atomToChars(false);
        case 1: return atomToChars(true);
        case 2: return numberChars(false);
        case 3: return numberChars(true);
        case 4: return atomNumber();
        case 5: return charCode();
        case 6: return atomLength();
        case 7: return concatAtoms();
        case 8: return atomConcat();
        case 9: return subAtom();
        case 10: return atomLower();
        case 11: return atomUpper();
        }
        // Any index outside 0 to 11 fails.
        return registry.failGoal;
    }

    /**
     * Walks the list in the given cell and appends each head converted by toChar, so [h,i] gives
     * "hi" and an empty list gives "".
     */
    private String readChars(int index, boolean quoted) throws MinervaException {
        int term = registry.derefCell(index);
        StringBuffer out = new StringBuffer();
        for (int p = term; registry.hasNextListItem(p); p = registry.nextListCell(p)) {
            out.append(registry.toChar(registry.getListHead(p), quoted));
        }
        return out.toString();
    }

    /**
     * An unbound atom is built from the list in cell 1. Otherwise the list is built from the atom
     * and written over cell 0. Either way unify3Goal matches the result against the other
     * argument.
     */
    Literal atomToChars(boolean quoted) throws MinervaException {
        int term = registry.derefCell(0);
        if (registry.isVar(term)) {
            registry.setCell(1, registry.encodeAtom(readChars(1, quoted)));
            return registry.unify3Goal;
        } else {
            registry.setCell(0, charsToList(registry.getAtomName(term), quoted));
            return registry.unify3Goal;
        }
    }

    /**
     * The reverse direction parses the joined characters and maps a NumberFormatException to
     * syntax_error(number). Integers print through long and others through double.
     */
    Literal numberChars(boolean quoted) throws MinervaException {
        int term = registry.derefCell(0);
        if (registry.isVar(term)) {
            int value;
            try {
                value = registry.parseNumber(readChars(1, quoted));
            } catch (NumberFormatException ignore) {
                throw new MinervaException("syntax_error", "number");
            }
            registry.setCell(1, value);
            return registry.unify3Goal;
        } else {
            String crep = registry.isInteger(term) ? 
                String.valueOf(registry.toLongChecked(term)) :
                String.valueOf(registry.toDoubleChecked(term));
            registry.setCell(0, charsToList(crep, quoted));
            return registry.unify3Goal;
        }
    }

    /**
     * An unbound character is made from the code in cell 1 and written over cell 1 as a char atom.
     * A bound one must be a single-character atom, otherwise a type error for character is raised.
     */
    Literal charCode() throws MinervaException {
        int term = registry.derefCell(0);
        if (registry.isVar(term)) {
            registry.setCell(1, registry.encodeChar(registry.toChar(registry.derefCell(1), true), false));
            return registry.unify3Goal;
        } else {
            Symbol atom = registry.toAtom(term);
            if (atom.isCharacter()) {
                registry.setCell(0, registry.fromLong(atom.getChar()));
                return registry.unify3Goal;
            } else registry.throwTypeError("character", term);
        }
        return null;
    }

    Literal atomLength() throws MinervaException {
        String crep = registry.getAtomName(registry.derefCell(0));
        registry.setCell(0, registry.fromLong(crep.length()));
        return registry.unify3Goal;
    }
    
    Literal atomUpper() throws MinervaException {
        String crep = registry.getAtomName(registry.derefCell(0));
        registry.setCell(0, registry.encodeAtom(crep.toUpperCase()));
        return registry.unify3Goal;
    }

    /**
     * Items of type size 4 are appended as long values, type size 2 as doubles, and anything else
     * by atom name. An empty list yields the empty atom.
     */
    Literal concatAtoms() throws MinervaException {
        StringBuffer result = new StringBuffer();
        int p = registry.derefCell(0);
        while (registry.hasNextListItem(p)) {
            int itemTerm = registry.getListHead(p);
            switch (registry.getTypeSize(itemTerm)) {
            case 4: 
                result.append(registry.toLongChecked(itemTerm));
                break;
            case 2:
                result.append(registry.toDoubleChecked(itemTerm));
                break;
            default:
                result.append(registry.getAtomName(itemTerm));
            }
            p = registry.nextListCell(p);
        }
        registry.setCell(0, registry.encodeAtom(result.toString()));
        return registry.unify3Goal;
    }

}
