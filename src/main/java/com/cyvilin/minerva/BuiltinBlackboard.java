package com.cyvilin.minerva;

// Builtins for array and blackboard manipulation.
class BuiltinBlackboard extends MrvaSysBip {
    AbstractMachine engine;

    // Cached literal "system__bb_member/3".
    private Literal memberLiteral;
    // Builtin descriptors ("bip descriptors").
    static MrvaBipDescr[] descriptors2 = {
	new MrvaBipDescr("bb_create", 1),
	new MrvaBipDescr("bb_put", 3),
	new MrvaBipDescr("bb_get", 3),
	new MrvaBipDescr("bb_put", 4),
	new MrvaBipDescr("bb_get", 4),
	new MrvaBipDescr("bb_remove", 2),
	new MrvaBipDescr("bb_clear", 1),
	new MrvaBipDescr("bb_clear", 2),
	new MrvaBipDescr("bb_keys", 2),
	new MrvaBipDescr("bb_elements", 2),
	new MrvaBipDescr("bb_contains", 2),
	new MrvaBipDescr("bb_contains_key", 2),

	new MrvaBipDescr("tv_create", 1),
	new MrvaBipDescr("tv_add", 2),
	new MrvaBipDescr("tv_size", 2),
	new MrvaBipDescr("tv_setsize", 2),
	new MrvaBipDescr("tv_set", 3),
	new MrvaBipDescr("tv_get", 3),
	new MrvaBipDescr("tv_list", 2),

	new MrvaBipDescr("bb_size", 2),

	new MrvaBipDescr("create_class", 1),
	new MrvaBipDescr("create_object", 2),
	new MrvaBipDescr("add_method", 4),

	new MrvaBipDescr("::", 2),
	new MrvaBipDescr("::", 3),
	new MrvaBipDescr("<-", 2)};

    // system__bb_get/4.
    Literal bbGet4() throws MinervaException {
	// Blackboard.
	RefTable bb = blackboardArgument(0);
	// Key.
	Object key = groundArgument(1);
	// Query.
	Object value = bb.get(key);

	// A missing first key fails rather than raising an error. An existing value is put in scratch
	// cell 5 so blackboardArgument can decode it like a caller argument. That raises
	// type_error(blackboard) if the value is not a table.
	if (value != null) {
	    // Create heap cell containing object.
	    engine.setCell(5, engine.encodeObject(value));
	    // Get subtable.
	    RefTable pairs = blackboardArgument(5);
	    int fn1 = engine.derefCell(2);

	    // A ground second key is looked up directly. Otherwise the keys of the subtable are handed
	    // to system__bb_member/3.
	    if (engine.occursCheck(fn1)) {
		// Get matching term.
		Object taken = pairs.get(engine.extractTerm(fn1));

		if (taken != null) {
		    // Same goal shape as bbGet3: the stored value, the value argument, then the cell just
		    // past the last argument.
		    return engine.makeGoal(engine.encodeObject(taken), engine.derefCell(3), engine.derefCell(4));
		}
	    } else {
		// Create TermVector.
		TermVector vect = new TermVector(pairs, true);

		// Enumerate the keys through system__bb_member/3.
		engine.setRegs(fn1, engine.encodeGeneric(vect), engine.allocNamed("bb_get", engine.encodeGeneric(pairs), fn1, engine.derefCell(3), engine.derefCell(4)));
		// The goal built by allocNamed names the subtable, not the outer blackboard and first key.
		// So it is a three-argument lookup on the subtable.
		return bbMemberLiteral();
	    }
	}

	// Both a missing first key and a missing ground second key end here as failure.
	return engine.getFailGoal();
    }

    // system__bb_put/4.
    Literal bbPut4() throws MinervaException {
	// The blackboard.
	RefTable bb = blackboardArgument(0);
	// The first key.
	Object k1 = groundArgument(1);
	// Get subtable.
	Object sv = bb.get(k1);
	RefTable st;

	// A missing first key gets a new empty subtable. It is stored through encodeGeneric and
	// extractTerm, so it is held as a term like any other value.
	if (sv == null) {
	    st = new RefTable();
	    // Store the new subtable under the first key.
	    bb.put(k1, engine.extractTerm(engine.encodeGeneric(st)));
	} else {
	    // An existing value is decoded through scratch cell 5. A value under the first key that is
	    // not a table raises type_error(blackboard).
	    engine.setCell(5, engine.encodeObject(sv));
	    st = blackboardArgument(5);
	}

	// Add value to subtable
	st.put(groundArgument(2), engine.extractTerm(engine.derefCell(3)));
	// Every builtin here copies the cell just past its last argument into cell 0 before returning
	// trueGoal.
	engine.copyCell(4, 0);
	return engine.trueGoal;
    }

    // system__tv_create/1.
    Literal tvCreate() throws MinervaException {
	int ref = engine.derefCell(0);

	// Only an unbound variable is accepted. Any bound argument raises type_error(variable).
	if (engine.isVar(ref)) {
	    return engine.makeGoal(ref, engine.encodeGeneric(new TermVector()), engine.derefCell(1));
	} else {
	    throw new MinervaException("type_error", "variable", ref);
	}
    }

    // system__bb_clear/1.
    Literal bbClear1() throws MinervaException {
	blackboardArgument(0).clearAll();
	engine.copyCell(1, 0);
	return engine.trueGoal;
    }

    // Adds a method to a class.
    // system__add_method/4.
    Literal addMethod() throws MinervaException {
	int ref0 = engine.derefCell(0);
	Literal2 at03 = engine.toAtom(ref0);
	SymbolRecord rc08 = at03.getType();

	// The atom must have been made a class by create_class, which sets the hook. Otherwise
	// type_error(class) is raised.
	if ((rc08 != null) && rc08.hasHook()) {
	    NamedTable tb08 = rc08.getHook();
	    Literal ml08 = functorLiteral(engine.derefCell(1), engine.derefCell(2));

	    // The key and the procedure are each retained because the class table keeps both.
	    ml08.retain();

	    Literal2 atValue = engine.toAtom(engine.derefCell(3));
	    // The procedure has two more arguments than the key, matching the object and the extra
	    // argument that ::/2 pushes after the call's own arguments. For example, foo/1 maps to a
	    // procedure of arity 3.
	    RefCounted procedure = Procedure.intern(engine, atValue, ml08.getDepth()+2);

	    procedure.retain();
	    tb08.getTable().put(ml08, procedure);
	} else {
	    engine.throwTypeError("class", ref0);
	}

	engine.copyCell(4, 0);
	return engine.trueGoal;
    }

    // Extracts a term and ensures that it is ground.
    private Object groundArgument(int slot) throws MinervaException  {
	int ref04 = engine.derefCell(slot);

	// Keys must be ground; a key with an unbound variable raises type_error(ground_term).
	if (!engine.occursCheck(ref04)) {
	    engine.throwTypeError("ground_term", ref04);
	}

	return engine.extractTerm(ref04);
    }

    // Evaluates a remote predicate.
    public Literal evaluate(int pred) throws MinervaException {
	// Case numbers are positions in descriptors2. Inserting or reordering entries in either list
	// breaks the mapping.
	switch (pred) {
	case 0: return bbCreate();
	case 1: return bbPut3();
	case 2: return bbGet3();
	case 3: return bbPut4();
	case 4: return bbGet4();
	case 5: return bbRemove();
	case 6: return bbClear1();
	case 7: return bbClear2();
	case 8: return bbEnumerate(true);
	case 9: return bbEnumerate(false);
	case 10: return bbContains();
	case 11: return bbContainsKey();

	case 12: return tvCreate();
	case 13: return tvAdd();
	case 14: return tvSize();
	case 15: return tvSetSize();
	case 16: return tvSet();
	case 17: return tvGet();
	case 18: return tvList();

	case 19: return bbSize();

	case 20: return createClass();
	case 21: return createObject();
	case 22: return addMethod();

	case 23: return findMethod2();
	case 24: return findMethod3();
	case 25: return methodLiteral();

	}

	// An index with no case fails.
	return engine.failGoal;
    }

    // Gets (and caches) literal "system__bb_member/3".
    private Literal bbMemberLiteral() {
	// Looked up once and retained, so the cached literal stays valid while this object lives.
	if (memberLiteral == null) {
	    memberLiteral = engine.getFunctor("system__bb_member", 3);
	    memberLiteral.retain();
	}


	return memberLiteral;
    }

    // Get a literal "functor/intarity".
    private Literal functorLiteral(int reForname, int reForarity) throws MinervaException {
	Literal2 at12 = engine.toAtom(reForname);
	long lg01 = engine.toLongChecked(reForarity);

	// Arity must be in 0..124. Arity 0 yields the bare atom, so foo/0 and foo give the same table
	// key.
	if (lg01 < 0) {
	    engine.throwDomainError("not_less_than_zero", reForarity);
	}

	// Return atom instead of atom/0.
	if (lg01 == 0) {
	    return at12;
	} else  if (lg01 > 124L) {
	    throw new MinervaException("representation_error", "max_arity");
	} else {
	    return Procedure.intern(engine, at12, (int)lg01);
	}
    }

    // system__bb_remove/2.
    Literal bbRemove() throws MinervaException {
	RefTable bb01 = blackboardArgument(0);
	Object key01 = groundArgument(1);

	bb01.remove(key01);
	engine.copyCell(2, 0);
	return engine.trueGoal;
    }

    // system__tv_size/2.
    Literal tvSize() throws MinervaException {
	TermVector vc3 = termVectorArgument(0);
	// Return the size of termvector.
	return engine.makeGoal(engine.derefCell(1), engine.fromLong(vc3.size()), engine.derefCell(2));
    }

    // system__tv_list/2.
    Literal tvList() throws MinervaException {
	TermVector vc3 = termVectorArgument(0);
	int size = vc3.size();
	// Create cells.
	int list03 = engine.newListSkeleton(size);

	for (int i=0; i<size; i++) {
	    RefCounted term = vc3.getElement(i);

	    // Slots that were never set, such as those added by tv_setsize, hold null and are returned
	    // as encodeGeneric(null).
	    engine.setStridedArg(i, list03, (term != null) ? engine.encodeObject(term) : engine.encodeGeneric(null));
	}

	// As in bbEnumerate and createObject, the result goes in cell 0 before returning unify3Goal.
	engine.setCell(0, list03);
	return engine.unify3Goal;
    }

    // system__create_class/1.
    Literal createClass() throws MinervaException {
	int ref00 = engine.derefCell(0);
	Literal2 at11 = engine.toAtom(ref00);
	SymbolRecord rc03 = at11.typeError(ref00);

	// The hook marks an atom as a class. Calling create_class twice on the same name raises
	// permission_error.
	if (rc03.hasHook()) {
	    // Exists.
	    throw new MinervaException("permission_error", "modify", "object", ref00);
	}

	rc03.setHook(new NamedTable(at11.getText()));
	engine.copyCell(1, 0);
	return engine.trueGoal;
    }

    // system__tv_setsize/2.
    Literal tvSetSize() throws MinervaException {
	TermVector tv01 = termVectorArgument(0);
	long sz01 = engine.toLongChecked(engine.derefCell(1));

	// Negative sizes are rejected, while zero is accepted and empties the vector. Shrinking
	// releases the dropped elements.
	if (sz01 < 0) {
	    engine.throwDomainError("positive_integer", engine.derefCell(1));
	}

	tv01.resize((int)sz01);
	engine.copyCell(2, 0);
	return engine.trueGoal;
    }

    // system__tv_add/2.
    Literal tvAdd() throws MinervaException {
	termVectorArgument(0).append(engine.extractTerm(engine.derefCell(1)));
	engine.copyCell(2, 0);
	return engine.trueGoal;
    }

    // system__create_object/2
    Literal createObject() throws MinervaException {
	int ref00 = engine.derefCell(0);
	Literal2 at01 = engine.toAtom(ref00);
	SymbolRecord rc01 = at01.getType();

	if ((rc01 == null) || !rc01.hasHook()) {
	    // Class not found.
	    engine.throwTypeError("class", ref00);
	    return engine.failGoal;
	}

	// Each call registers a new object that refers to the class's shared method table.
	int index = ObjectRef.registerObject(engine, rc01.getHook());
	engine.setCell(0, index);
	return engine.unify3Goal;
    }

    // ::/2.
    Literal findMethod2() throws MinervaException {
	int[] stack = engine.stack;
	int ref0 = engine.derefCell(0);
	int ref1 = engine.derefCell(1);
	int ref2 = engine.derefCell(2);
	Literal2 at03 = engine.toAtom(ref0);

	// Object handles are numeric atoms, the same form blackboardArgument treats as ObjectRef.
	if (!at03.isNumeric()) {
	    engine.throwTypeError("object", ref0);
	}

	Object obj = null;
	// Disassemble ref1.
	Literal lt1 = null;
	int arity1 = 0;

	if (engine.isVar(ref1)) {
	    engine.throwTypeError("callable", ref1);
	    return null;
	} else if (engine.isCompound(ref1)) {
	    lt1 = engine.getLiteral(ref1);
	    arity1 = lt1.getDepth();

	    // The call's arguments fill stack slots 0..arity-1, then come the object and the third
	    // argument. For example, m(A) gives A, object, third argument.
	    for (int ip=0; ip<arity1; ip++) {
		stack[ip] = engine.getArgRef(ip, ref1);
	    }
	} else if (TermMachine.isAtomTag(ref1)) {
	    // For an atom tag, the literal index is the complement of the cell shifted right by 2.
	    lt1 = engine.literals[~(ref1>>2)];
	} else {
	    engine.throwTypeError("callable", ref1);
	    return null;
	}

	stack[arity1] = ref0;
	stack[arity1 + 1] = ref2;
	// Lookup method.
	Literal lt03 = (Literal)at03.getDefinition().getTable().get(lt1);

	if (lt03 != null) {
	    return lt03;
	}

	// Undo.
	stack[0] = ref0;
	stack[1] = ref1;
	stack[2] = ref2;
	throw new MinervaException("existence_error", "method", ref1);
    }

    // system__bb_contains/2.
    Literal bbContains() throws MinervaException {
	RefTable bb03 = blackboardArgument(0);
	// Values, not keys, are enumerated through system__bb_member/3.
	RefCounted value = new TermVector(bb03, false);

	engine.setRegs(engine.derefCell(1), engine.encodeGeneric(value), engine.derefCell(2));
	return bbMemberLiteral();
    }

    // system__bb_clear/2.
    Literal bbClear2() throws MinervaException {
	RefTable bb02 = blackboardArgument(0);
	Object key = groundArgument(1);
	Object sub = bb02.get(key);

	// A missing key is not an error. A value under it that is not a table raises
	// type_error(blackboard).
	if (sub != null) {
	    engine.setCell(5, engine.encodeObject(sub));
	    blackboardArgument(5).clearAll();
	}

	engine.copyCell(2, 0);
	return engine.trueGoal;
    }

    // system__tv_set/3.
    Literal tvSet() throws MinervaException {
	TermVector tv02 = termVectorArgument(0);
	long lg00 = engine.toLongChecked(engine.derefCell(1));

	// Indices are 1-based, with a valid range of 1..size. For example, index 3 on a size-3 vector
	// writes slot 2.
	if ((lg00 <= 0) || (lg00 > tv02.size())) {
	    // Out of range.
	    engine.throwDomainError("vector_size", engine.derefCell(1));
	}

	tv02.setElement((int)lg00 - 1, engine.extractTerm(engine.derefCell(2)));
	engine.copyCell(3, 0);
	return engine.trueGoal;
    }

    // Retrieves, dereferences and returns a Blackboard pointer.
    private RefTable blackboardArgument(int slot) throws MinervaException {
	int ref00 = engine.derefCell(slot);
	Literal2 at00 = engine.toAtom(ref00);
	// Determine nature of at00.
	if (at00.isNumeric()) {
	    // It points to an object reference.
	    return ((ObjectRef)at00).getTable();
	}

	// Otherwise the atom's own value is used if it is a table. Failing that, the definition set by
	// bb_create on the atom is used.
	Object obj = at00.getValue();

	if (obj == null) {
	    // Is not an object. Find if it is a class.
	    SymbolRecord rc00 = at00.getType();

	    if (rc00 != null) {
		RefTable tb00 = rc00.getDefinition();

		if (tb00 != null) {
		    return tb00;
		}
	    }
	} else if (obj instanceof RefTable) {
	    return (RefTable)obj;
	}

	engine.throwTypeError("blackboard", ref00);
	return null;
    }

    // system__tv_get/3.
    Literal tvGet() throws MinervaException {
	// Get termvector from first argument.
	TermVector tv03 = termVectorArgument(0);
	// Get index from second argument.
	long lg02 = engine.toLongChecked(engine.derefCell(1));

	// Same 1-based range check as tvSet.
	if ((lg02 <= 0) || (lg02 > tv03.size())) {
	    // Out of range.
	    engine.throwDomainError("vector_size", engine.derefCell(1));
	}

	RefCounted item = tv03.getElement((int)lg02 - 1);

	// Slots never set hold null and are returned as encodeGeneric(null).
	if (item == null) {
	    return engine.makeGoal(engine.derefCell(2), engine.encodeGeneric(null), engine.derefCell(3));
	} else {
	    return engine.makeGoal(engine.derefCell(2), engine.encodeObject(item), engine.derefCell(3));
	}
    }

    // Constructor.
    BuiltinBlackboard() {
	super(descriptors2);
    }

    void register(AbstractMachine engine, int base) throws MinervaSystemError {
	super.register(engine, base);
	this.engine = engine;
    }

    // system__bb_size/2
    Literal bbSize() throws MinervaException {
	RefTable bb = blackboardArgument(0);

	// Get size.
	return engine.makeGoal(this.engine.derefCell(1), this.engine.fromLong(bb.size()), this.engine.derefCell(2));
    }

    // ::/3.
    Literal findMethod3() throws MinervaException {
	int[] stack = engine.stack;
	int ref0 = engine.derefCell(0);
	int ref1 = engine.derefCell(1);
	int ref2 = engine.derefCell(2);
	int ref3 = engine.derefCell(3);
	Literal2 at03 = engine.toAtom(ref0);

	if (!at03.isNumeric()) {
	    engine.throwTypeError("object", ref0);
	}

	Object obj = null;
	// Disassemble ref1.
	Literal at11 = null;
	int arity1 = 0;
	Literal lt11 = null;

	if (engine.isVar(ref1)) {
	    engine.throwTypeError("callable", ref1);
	    return null;
	} else if (engine.isCompound(ref1)) {
	    lt11 = engine.getLiteral(ref1);
	    arity1 = lt11.getDepth();
	    at11 = lt11.deref();

	    for (int ip=0; ip<arity1; ip++) {
		stack[ip] = engine.getArgRef(ip, ref1);
	    }
	} else if (TermMachine.isAtomTag(ref1)) {
	    at11 = engine.literals[~(ref1>>2)];
	} else {
	    engine.throwTypeError("callable", ref1);
	    return null;
	}

	// The order differs from ::/2: the call's arguments, then the third argument, the object, then
	// the fourth.
	stack[arity1] = ref2;
	stack[arity1 + 1] = ref0;
	stack[arity1 + 2] = ref3;

	// The key has one extra argument, so m(A) called through ::/3 looks up the key m/2.
	Procedure ml11 = Procedure.intern(engine, (Literal2)at11, arity1 + 1);
	// Lookup method.
	Literal lt34 = (Literal)at03.getDefinition().getTable().get(ml11);

	if (lt34 != null) {
	    return lt34;
	}

	// Undo.
	stack[0] = ref0;
	stack[1] = ref1;
	stack[2] = ref2;
	stack[3] = ref3;
	throw new MinervaException("existence_error", "method", ref1);
    }

    // system__bb_contains_key/2
    Literal bbContainsKey() throws MinervaException {
	RefTable bb01 = blackboardArgument(0);
	int ref1 = engine.derefCell(1);

	// A non-ground key is enumerated against a snapshot of the keys. A ground key is a plain
	// membership test that fails if absent.
	if (!engine.occursCheck(ref1)) {
	    // Create TermVector before proceeding.
	    RefCounted value = new TermVector(bb01, true);

	    engine.setRegs(ref1, engine.encodeGeneric(value), engine.derefCell(2));
	    return bbMemberLiteral();
	} else if (bb01.containsKey(engine.extractTerm(ref1))) {
	    engine.copyCell(2, 0);
	    return engine.trueGoal;
	} else {
	    return engine.failGoal;
	}
    }

    // system__bb_create/1.
    Literal bbCreate() throws MinervaException {
	int ref00 = engine.derefCell(0);

	// An unbound argument gets an anonymous table. An atom gets a table as its definition, and a
	// second bb_create on that atom raises permission_error.
	if (engine.isVar(ref00)) {
	    return engine.makeGoal(ref00, engine.encodeGeneric(new RefTable()), engine.derefCell(1));
	} else {
	    Literal2 at02 = engine.toAtom(ref00);
	    SymbolRecord rc01 = at02.typeError(ref00);
	    RefTable tb01 = rc01.getDefinition();

	    if (tb01 != null) {
		throw new MinervaException("permission_error", "modify", "variable", ref00);
	    } else {
		rc01.setDefinition(new RefTable());
		engine.copyCell(1, 0);
		return engine.trueGoal;
	    }
	}
    }

    // system__bb_put/3.
    Literal bbPut3() throws MinervaException {
	RefTable bb = blackboardArgument(0);
	Object key = groundArgument(1);

	bb.put(key, engine.extractTerm(engine.derefCell(2)));
	engine.copyCell(3, 0);
	return engine.trueGoal;
    }

    // Retrieves a TermVector from the given argument slot.
    private TermVector termVectorArgument(int slot) throws MinervaException {
	int ref00 = engine.derefCell(slot);
	// Get object at ref00.
	Object obj = engine.toObject(ref00);

	if (obj instanceof TermVector) {
	    return (TermVector)obj;
	} else {
	    engine.throwTypeError("termvector", ref00);
	    return null;
	}
    }

    // system__bb_get/3.
    Literal bbGet3() throws MinervaException {
	RefTable table = blackboardArgument(0);
	int fn = this.engine.derefCell(1);

	// A ground key is looked up directly, and a missing key fails. Otherwise the keys are
	// enumerated through system__bb_member/3.
	if (engine.occursCheck(fn)) {
	    Object value = table.get(engine.extractTerm(fn));

	    if (value != null) {
		return engine.makeGoal(engine.encodeObject(value), engine.derefCell(2), engine.derefCell(3));
	    }
	} else {
	    // Create TermVector.
	    TermVector vect = new TermVector(table, true);

	    // Enumerate the keys through system__bb_member/3.
	    engine.setRegs(fn, engine.encodeGeneric(vect), engine.allocNamed("bb_get", engine.derefCell(0), fn, engine.derefCell(2), engine.derefCell(3)));
	    return bbMemberLiteral();
	}

	return engine.getFailGoal();
    }

    // system__bb_keys/2 or system__bb_elements/2.
    Literal bbEnumerate(boolean keys) throws MinervaException {
	// Blackboard.
	RefTable bb = blackboardArgument(0);
	// The vector copies and retains the current keys or values, so later table changes do not
	// alter it.
	RefCounted vect = new TermVector(bb, keys);

	// Return vector.
	engine.setCell(0, engine.encodeGeneric(vect));
	// Unify literal.
	return engine.unify3Goal;
    }

    // <-/2.
    Literal methodLiteral() throws MinervaException {
	int[] stack = engine.stack;
	int ref0 = engine.derefCell(0);
	int ref1 = engine.derefCell(1);
	int ref2 = engine.derefCell(2);
	Object obj = null;

	// Disassemble ref1.
	Procedure ml11 = null;
	int arity1 = 0;
	Literal at11 = null;

	if (engine.isVar(ref1)) {
	    engine.throwTypeError("callable", ref1);
	    return null;
	} else if (engine.isCompound(ref1)) {
	    ml11 = (Procedure)engine.getLiteral(ref1);
	    at11 = ml11.deref();
	    arity1 = ml11.getDepth();

	    for (int ip=0; ip<arity1; ip++) {
		stack[ip] = engine.getArgRef(ip, ref1);
	    }
	} else if (TermMachine.isAtomTag(ref1)) {
	    at11 = engine.literals[~(ref1>>2)];
	} else {
	    engine.throwTypeError("callable", ref1);
	    return null;
	}

	// No lookup happens here. The call is rebuilt with the object and third argument appended and
	// interned at arity+2, the arity add_method stores.
	stack[arity1] = ref0;
	stack[arity1 + 1] = ref2;

	return Procedure.intern(engine, (Literal2)at11, arity1 + 2);
    }

}
