package com.cyvilin.minerva;

import java.applet.Applet;
import java.io.FileNotFoundException;
import java.io.InputStream;

abstract class AbstractMachine extends TermMachine {

	abstract boolean callForeign(Literal callFunctor, MinervaTerm[] callArgs) throws MinervaSystemError;
	abstract InputStream openResource(String resourceName) throws FileNotFoundException;
	abstract Applet getApplet();
	abstract MinervaTerm termAt(int loc) throws MinervaSystemError;
	abstract String translateName(String functionName);
	abstract int encodeTerm(MinervaTerm term) throws MinervaSystemError;
	
	/** Allocate the specified number of instruction cells at the end of the
	* code. May reallocate the code array and copy the old one.
	*/
	final int allocate(int cellCount) {
		// Returns the index of the first new cell; growth adds 64000 spare cells, e.g. codeSize
		// 65530 plus 10 gives a length of 129540.
		int firstCell = codeSize;
		if (codeSize + cellCount > code.length) {
			int[] newCode = new int[codeSize + cellCount + 64000];
			System.arraycopy(code, 0, newCode, 0, codeSize);
			code = newCode;
			}
		codeSize = codeSize + cellCount;
		return firstCell;
	}

	protected boolean altMode;

	protected int[] code = new int[65536];
	protected int codeSize;

	/** Emit the code for a call to a named procedure with the given arity,
	* unless the procedure already has a kind.
	*/
	final void emitCall(String name, int arity, int xReg, int yReg) {
		Procedure procedure = Procedure.intern(this, name, arity + 1);
		if (procedure.hasKind()) return;
		procedure.retain();
		int cp = allocate(2);
		// In altMode the kind points at the first emitted cell, otherwise at the second.
		procedure.setKind((altMode) ? cp : (cp + 1), 2);
		// The low two bits of a procedure literal are 0; e.g. order 3 gives ~3 << 2 = -16.
		int callLit = addInt((~procedure.order) << 2);
		// 84 and 90 occupy the low 7 bits; the operands are shifted above them, xReg from bit 7
		// and yReg from bit 15.
		code[cp] = 84 + (callLit << 7);
		code[cp + 1] = 90 + (xReg << 7) + (yReg << 15);
	}

	/** Mark the procedure as a halt procedure, unless it already has a kind.
	*/
	final void emitHalt(Procedure procedure) {
		if (procedure.hasKind()) return;
		procedure.retain();
		procedure.setKind(21, 3);
	}

	AbstractMachine(String applicationName, boolean altModeParam) {
		this.altMode = altModeParam;
		Procedure proc_or_2 = Procedure.intern(this, "system__or", 2);
		Procedure proc_or_4 = Procedure.intern(this, "system__or", 4);
		Procedure proc_fail = ((Procedure)failGoal);
		Procedure proc_unify3 = ((Procedure)unify3Goal);
		// Literals are added before the startup cells are written, since those cells embed them.
		int lit_or_2 = addInt((~proc_or_2.order) << 2);
		int lit_or_4 = addInt((~proc_or_4.order) << 2);
		int lit_fail = addInt((~proc_fail.order) << 2);
		int lit_unify3 = addInt((~proc_unify3.order) << 2);
		proc_or_2.retain();
		proc_or_4.retain();
		// Fixed startup code at the beginning of the code area.
		int cp = 0;
		code[cp++] = 48;
		code[cp++] = 170;
		code[cp++] = 42;
		code[cp++] = 298;
		code[cp++] = 84 + (lit_or_2 << 7);
		code[cp++] = 32928;
		code[cp++] = 164;
		code[cp++] = 154;
		code[cp++] = 26;
		code[cp++] = 84 + (lit_fail << 7);
		code[cp++] = 30;
		code[cp++] = 84 + (lit_unify3 << 7);
		code[cp++] = 130;
		code[cp++] = 282;
		code[cp++] = 84 + (lit_or_4 << 7);
		code[cp++] = 33312;
		code[cp++] = 292;
		code[cp++] = 98562;
		code[cp++] = 26;
		code[cp++] = 98562;
		code[cp++] = 154;
		code[cp++] = 110;
		// Code from allocate is appended after these startup cells.
		this.codeSize = cp;
		proc_or_2.setKind(5, 1);
		proc_or_4.setKind(15, 1);
		((Procedure)failGoal).setKind((this.altMode ? 9 : 10), 1);
		((Procedure)unify3Goal).setKind((this.altMode ? 11 : 12), 1);
		((Procedure)trueGoal).setKind(8, 1);
	}

	final int[] getCode() {
		return code;
	}

}
