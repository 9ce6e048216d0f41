/*
 * Implements blackboards (keyed RefTables), growable term vectors and a small class/object scheme
 * as engine builtins. evaluate maps a descriptor index to one handler. The handlers read their
 * arguments from engine cells through derefCell and return the Literal the engine should run next:
 * trueGoal, a fail goal, unify3Goal, a goal from makeGoal, or a method or procedure literal.
 * blackboardArgument, groundArgument and termVectorArgument turn cells into tables, ground keys
 * and vectors, or raise type errors. Lookups with unbound keys fill the registers with a
 * TermVector snapshot and hand control to system__bb_member/3. register must run before evaluate
 * because it supplies engine.
 */
package com.cyvilin.minerva;

// Builtins for array and blackboard manipulation.
class BuiltinBlackboard extends MrvaSysBip {
    /**
     * Set only by register; every handler dereferences it.
     */
    AbstractMachine engine;

    // Cached literal "system__bb_member/3".
    private Literal memberLiteral;
    // Builtin descriptors ("bip descriptors").
    static MrvaBipDescr[] descriptors = {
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

	// An absent first key fails at once. Otherwise the stored value is written to scratch cell 5
	// so blackboardArgument can read it back as a subtable, raising a blackboard type error if it
	// is not one.
	if (value != null) {
	    // Create heap cell containing object.
	    engine.setCell(5, engine.encodeObject(value));
	    // Get subtable.
	    RefTable pairs = blackboardArgument(5);
	    int key2Ref = engine.derefCell(2);

	    // A ground second key gives one direct lookup. An unbound one loads the registers with the
	    // key variable, a TermVector of the subtable's keys, and a bb_get goal over the subtable
	    // with the same key, cell 3 and cell 4, then passes control to system__bb_member/3.
	    if (engine.isGround(key2Ref)) {
		// Get matching term.
		Object taken = pairs.get(engine.extractTerm(key2Ref));

		if (taken != null) {
		    // The goal pairs the encoded stored term with cell 3 and carries cell 4 along, the
		    // same shape bbGet3 and tvGet build.
		    return engine.makeGoal(engine.encodeObject(taken), engine.derefCell(3), engine.derefCell(4));
		}
	    } else {
		// Create TermVector.
		TermVector vect = new TermVector(pairs, true);

		// Enumerate the keys through system__bb_member/3.
		engine.setRegs(key2Ref, engine.encodeGeneric(vect), engine.allocNamed("bb_get", engine.encodeGeneric(pairs), key2Ref, engine.derefCell(3), engine.derefCell(4)));
		return bbMemberLiteral();
	    }
	}

	// Reached when either key is missing.
	return engine.getFailGoal();
    }

    // system__bb_put/4.
    Literal bbPut4() throws MinervaException {
	// The blackboard.
	RefTable bb = blackboardArgument(0);
	// The first key.
	Object k1 = groundArgument(1);
	// Get subtable.
	Object value = bb.get(k1);
	RefTable subtable;

	// The subtable is created on first use, so bb_put(B, k1, k2, V) on an empty B makes B hold k1
	// -> {k2 -> V}.
	if (value == null) {
	    subtable = new RefTable();
	    // Store the new subtable under the first key.
	    bb.put(k1, engine.extractTerm(engine.encodeGeneric(subtable)));
	} else {
	    // The same cell 5 round trip as in bbGet4 checks that an existing entry really is a table.
	    engine.setCell(5, engine.encodeObject(value));
	    subtable = blackboardArgument(5);
	}

	// Add value to subtable
	subtable.put(groundArgument(2), engine.extractTerm(engine.derefCell(3)));
	// Handlers that succeed outright copy the cell after their last argument into cell 0 before
	// returning trueGoal. Here that cell is 4.
	engine.copyCell(4, 0);
	return engine.trueGoal;
    }

    // system__tv_create/1.
    Literal tvCreate() throws MinervaException {
	int ref = engine.derefCell(0);

	// Only an unbound argument is accepted; any bound term raises a type error expecting a
	// variable.
	if (engine.isVar(ref)) {
	    return engine.makeGoal(ref, engine.encodeGeneric(new TermVector()), engine.derefCell(1));
	} else {
	    throw new MinervaException("type_error", "variable", ref);
	}
    }

    // system__bb_clear/1.
    Literal bbClear1() throws MinervaException {
	// The table is emptied in place, so every term referring to the same blackboard sees it empty.
	blackboardArgument(0).clearAll();
	engine.copyCell(1, 0);
	return engine.trueGoal;
    }

    // Adds a method to a class.
    // system__add_method/4.
    Literal addMethod() throws MinervaException {
	int ref0 = engine.derefCell(0);
	Symbol classAtom = engine.toAtom(ref0);
	SymbolRecord symbol = classAtom.getType();

	// A class exists only once createClass has set its hook. Anything else is a class type error.
	if ((symbol != null) && symbol.hasHook()) {
	    NamedTable methods = symbol.getHook();
	    // The key is the bare atom for arity 0 and the interned name/arity procedure otherwise,
	    // matching what findMethod2 rebuilds from a call.
	    Literal key = functorLiteral(engine.derefCell(1), engine.derefCell(2));

	    // The key and procedure are retained because the method table keeps them.
	    key.retain();

	    Symbol atValue = engine.toAtom(engine.derefCell(3));
	    // Two extra arguments are reserved for the object and the trailing cell that findMethod2
	    // appends. Example: add_method(c, greet, 1, impl) stores greet/1 -> impl/3.
	    RefCounted procedure = Procedure.intern(engine, atValue, key.getArity()+2);

	    procedure.retain();
	    methods.getTable().put(key, procedure);
	} else {
	    engine.throwTypeError("class", ref0);
	}

	engine.copyCell(4, 0);
	return engine.trueGoal;
    }

    // Extracts a term and ensures that it is ground.
    private Object groundArgument(int slot) throws MinervaException  {
	int ref = engine.derefCell(slot);

	// Only ground terms may serve as keys; anything else raises a ground_term type error.
	if (!engine.isGround(ref)) {
	    engine.throwTypeError("ground_term", ref);
	}

	return engine.extractTerm(ref);
    }

    // Evaluates a remote predicate.
    public Literal evaluate(int pred) throws MinervaException {
	// Case numbers are positions in descriptors. Inserting or reordering entries in either list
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
	// bb_keys and bb_elements share one handler; the flag chooses keys or values.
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

	// Indices outside 0..25 fail rather than throw.
	return engine.failGoal;
    }

    // Gets (and caches) literal "system__bb_member/3".
    private Literal bbMemberLiteral() {
	// The literal is looked up once and retained so the cached reference stays valid across calls.
	if (memberLiteral == null) {
	    memberLiteral = engine.getFunctor("system__bb_member", 3);
	    memberLiteral.retain();
	}


	return memberLiteral;
    }

    // Get a literal "functor/intarity".
    private Literal functorLiteral(int nameRef, int arityRef) throws MinervaException {
	Symbol name = engine.toAtom(nameRef);
	long arity = engine.toLongChecked(arityRef);

	// Example: arity 2 gives name/2, arity 0 gives the atom itself, arity -1 raises a domain
	// error, and arity 125 raises a representation error.
	if (arity < 0) {
	    engine.throwDomainError("not_less_than_zero", arityRef);
	}

	// Return atom instead of atom/0.
	if (arity == 0) {
	    return name;
	} else  if (arity > 124L) {
	    throw new MinervaException("representation_error", "max_arity");
	} else {
	    return Procedure.intern(engine, name, (int)arity);
	}
    }

    // system__bb_remove/2.
    Literal bbRemove() throws MinervaException {
	RefTable bb = blackboardArgument(0);
	Object key = groundArgument(1);

	// Succeeds whether or not the key was present.
	bb.remove(key);
	engine.copyCell(2, 0);
	return engine.trueGoal;
    }

    // system__tv_size/2.
    Literal tvSize() throws MinervaException {
	TermVector tv = termVectorArgument(0);
	// Return the size of termvector.
	return engine.makeGoal(engine.derefCell(1), engine.fromLong(tv.size()), engine.derefCell(2));
    }

    // system__tv_list/2.
    Literal tvList() throws MinervaException {
	TermVector tv = termVectorArgument(0);
	int size = tv.size();
	// Create cells.
	int list = engine.newListSkeleton(size);

	// Unset vector slots become encodeGeneric(null) elements. The finished list goes into cell 0
	// for unify3Goal.
	for (int i=0; i<size; i++) {
	    RefCounted term = tv.getElement(i);

	    engine.setStridedArg(i, list, (term != null) ? engine.encodeObject(term) : engine.encodeGeneric(null));
	}

	engine.setCell(0, list);
	return engine.unify3Goal;
    }

    // system__create_class/1.
    Literal createClass() throws MinervaException {
	int ref0 = engine.derefCell(0);
	Symbol classAtom = engine.toAtom(ref0);
	SymbolRecord symbol = classAtom.ensureType(ref0);

	// A present hook means the class was already created, so a second create_class on the same
	// atom raises a permission error.
	if (symbol.hasHook()) {
	    // Exists.
	    throw new MinervaException("permission_error", "modify", "object", ref0);
	}

	// The hook is an empty NamedTable named after the atom; addMethod fills it and createObject
	// shares it.
	symbol.setHook(new NamedTable(classAtom.getText()));
	engine.copyCell(1, 0);
	return engine.trueGoal;
    }

    // system__tv_setsize/2.
    Literal tvSetSize() throws MinervaException {
	TermVector tv = termVectorArgument(0);
	long size = engine.toLongChecked(engine.derefCell(1));

	// Negative sizes raise a domain error.
	if (size < 0) {
	    engine.throwDomainError("positive_integer", engine.derefCell(1));
	}

	// Per TermVector.resize, shrinking releases the dropped entries and growing leaves the new
	// slots null.
	tv.resize((int)size);
	engine.copyCell(2, 0);
	return engine.trueGoal;
    }

    // system__tv_add/2.
    Literal tvAdd() throws MinervaException {
	// append grows the vector by one and retains the term.
	termVectorArgument(0).append(engine.extractTerm(engine.derefCell(1)));
	engine.copyCell(2, 0);
	return engine.trueGoal;
    }

    // system__create_object/2
    Literal createObject() throws MinervaException {
	int ref0 = engine.derefCell(0);
	Symbol classAtom = engine.toAtom(ref0);
	SymbolRecord symbol = classAtom.getType();

	// Objects can only be made from atoms that create_class turned into classes.
	if ((symbol == null) || !symbol.hasHook()) {
	    // Class not found.
	    engine.throwTypeError("class", ref0);
	    return engine.failGoal;
	}

	// The object is registered over the class's method table, and its returned encoding goes into
	// cell 0 for unify3Goal.
	int index = ObjectRef.registerObject(engine, symbol.getHook());
	engine.setCell(0, index);
	return engine.unify3Goal;
    }

    // ::/2.
    Literal findMethod2() throws MinervaException {
	int[] stack = engine.stack;
	int ref0 = engine.derefCell(0);
	int ref1 = engine.derefCell(1);
	int ref2 = engine.derefCell(2);
	Symbol objectAtom = engine.toAtom(ref0);

	// The receiver must be an object reference from create_object; a plain atom raises an object
	// type error.
	if (!objectAtom.isObjectRef()) {
	    engine.throwTypeError("object", ref0);
	}

	Object obj = null;
	// Disassemble ref1.
	Literal key = null;
	int arity1 = 0;

	if (engine.isVar(ref1)) {
	    engine.throwTypeError("callable", ref1);
	    return null;
	} else if (engine.isCompound(ref1)) {
	    key = engine.getLiteral(ref1);
	    arity1 = key.getArity();

	    for (int ip=0; ip<arity1; ip++) {
		stack[ip] = engine.getArgRef(ip, ref1);
	    }
	} else if (TermMachine.isAtomTag(ref1)) {
	    // An atom tag carries its literal index as ~(ref1>>2). The key is then the atom and arity1
	    // stays 0.
	    key = engine.literals[~(ref1>>2)];
	} else {
	    engine.throwTypeError("callable", ref1);
	    return null;
	}

	// The object and the third cell follow the call's arguments. Example: obj::greet(X) leaves X,
	// obj, ref2 in stack[0..2] and returns the impl/3 stored by add_method.
	stack[arity1] = ref0;
	stack[arity1 + 1] = ref2;
	// Lookup method.
	Literal method = (Literal)objectAtom.getDefinition().getTable().get(key);

	if (method != null) {
	    return method;
	}

	// Undo.
	stack[0] = ref0;
	stack[1] = ref1;
	stack[2] = ref2;
	throw new MinervaException("existence_error", "method", ref1);
    }

    // system__bb_contains/2.
    Literal bbContains() throws MinervaException {
	RefTable bb = blackboardArgument(0);
	// Passing false builds a snapshot of the values, so membership is tested against stored
	// elements rather than keys.
	RefCounted value = new TermVector(bb, false);

	engine.setRegs(engine.derefCell(1), engine.encodeGeneric(value), engine.derefCell(2));
	return bbMemberLiteral();
    }

    // system__bb_clear/2.
    Literal bbClear2() throws MinervaException {
	RefTable bb = blackboardArgument(0);
	Object key = groundArgument(1);
	Object sub = bb.get(key);

	// A missing subtable key is ignored, and the handler still succeeds.
	if (sub != null) {
	    engine.setCell(5, engine.encodeObject(sub));
	    blackboardArgument(5).clearAll();
	}

	engine.copyCell(2, 0);
	return engine.trueGoal;
    }

    // system__tv_set/3.
    Literal tvSet() throws MinervaException {
	TermVector tv = termVectorArgument(0);
	long index = engine.toLongChecked(engine.derefCell(1));

	// Indices are 1-based. With size 3, index 3 writes slot 2, while 0 or 4 raises a vector_size
	// domain error.
	if ((index <= 0) || (index > tv.size())) {
	    // Out of range.
	    engine.throwDomainError("vector_size", engine.derefCell(1));
	}

	// setElement releases the old occupant and retains the new term.
	tv.setElement((int)index - 1, engine.extractTerm(engine.derefCell(2)));
	engine.copyCell(3, 0);
	return engine.trueGoal;
    }

    // Retrieves, dereferences and returns a Blackboard pointer.
    private RefTable blackboardArgument(int slot) throws MinervaException {
	int ref = engine.derefCell(slot);
	Symbol atom = engine.toAtom(ref);
	// Determine nature of atom.
	if (atom.isObjectRef()) {
	    // It points to an object reference.
	    return ((ObjectRef)atom).getTable();
	}

	Object obj = atom.getValue();

	if (obj == null) {
	    // Is not an object. Find if it is a class.
	    SymbolRecord symbol = atom.getType();

	    if (symbol != null) {
		RefTable table = symbol.getDefinition();

		if (table != null) {
		    return table;
		}
	    }
	} else if (obj instanceof RefTable) {
	    return (RefTable)obj;
	}

	engine.throwTypeError("blackboard", ref);
	return null;
    }

    // system__tv_get/3.
    Literal tvGet() throws MinervaException {
	// Get termvector from first argument.
	TermVector tv = termVectorArgument(0);
	// Get index from second argument.
	long index = engine.toLongChecked(engine.derefCell(1));

	if ((index <= 0) || (index > tv.size())) {
	    // Out of range.
	    engine.throwDomainError("vector_size", engine.derefCell(1));
	}

	RefCounted item = tv.getElement((int)index - 1);

	// A slot never set, or added by tv_setsize, is returned as encodeGeneric(null).
	if (item == null) {
	    return engine.makeGoal(engine.derefCell(2), engine.encodeGeneric(null), engine.derefCell(3));
	} else {
	    return engine.makeGoal(engine.derefCell(2), engine.encodeObject(item), engine.derefCell(3));
	}
    }

    // Constructor.
    BuiltinBlackboard() {
	super(descriptors);
    }

    /**
     * engine is assigned only here, after the superclass registration.
     */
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
	Symbol objectAtom = engine.toAtom(ref0);

	if (!objectAtom.isObjectRef()) {
	    engine.throwTypeError("object", ref0);
	}

	Object obj = null;
	// Disassemble ref1.
	Literal name = null;
	int arity1 = 0;
	Literal functor = null;

	// Same decomposition as findMethod2, but only the name is kept from a compound. The key is
	// rebuilt below with one more argument.
	if (engine.isVar(ref1)) {
	    engine.throwTypeError("callable", ref1);
	    return null;
	} else if (engine.isCompound(ref1)) {
	    functor = engine.getLiteral(ref1);
	    arity1 = functor.getArity();
	    name = functor.deref();

	    for (int ip=0; ip<arity1; ip++) {
		stack[ip] = engine.getArgRef(ip, ref1);
	    }
	} else if (TermMachine.isAtomTag(ref1)) {
	    name = engine.literals[~(ref1>>2)];
	} else {
	    engine.throwTypeError("callable", ref1);
	    return null;
	}

	// Layout is call arguments, then ref2, the object and ref3. Example: obj::m(X) with extra
	// argument A looks up m/2, and the method receives X, A, obj, ref3.
	stack[arity1] = ref2;
	stack[arity1 + 1] = ref0;
	stack[arity1 + 2] = ref3;

	Procedure key = Procedure.intern(engine, (Symbol)name, arity1 + 1);
	// Lookup method.
	Literal method = (Literal)objectAtom.getDefinition().getTable().get(key);

	if (method != null) {
	    return method;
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
	RefTable bb = blackboardArgument(0);
	int ref1 = engine.derefCell(1);

	// An argument that is not ground enumerates the keys through system__bb_member/3. A ground one
	// is a plain membership test that succeeds or fails.
	if (!engine.isGround(ref1)) {
	    // Create TermVector before proceeding.
	    RefCounted value = new TermVector(bb, true);

	    engine.setRegs(ref1, engine.encodeGeneric(value), engine.derefCell(2));
	    return bbMemberLiteral();
	} else if (bb.containsKey(engine.extractTerm(ref1))) {
	    engine.copyCell(2, 0);
	    return engine.trueGoal;
	} else {
	    return engine.failGoal;
	}
    }

    // system__bb_create/1.
    Literal bbCreate() throws MinervaException {
	int ref0 = engine.derefCell(0);

	// A variable is bound to a fresh anonymous table. An atom gets a named table stored as its
	// definition, and a second bb_create on the same atom raises a permission error.
	if (engine.isVar(ref0)) {
	    return engine.makeGoal(ref0, engine.encodeGeneric(new RefTable()), engine.derefCell(1));
	} else {
	    Symbol atom = engine.toAtom(ref0);
	    SymbolRecord symbol = atom.ensureType(ref0);
	    RefTable table = symbol.getDefinition();

	    if (table != null) {
		throw new MinervaException("permission_error", "modify", "variable", ref0);
	    } else {
		symbol.setDefinition(new RefTable());
		engine.copyCell(1, 0);
		return engine.trueGoal;
	    }
	}
    }

    // system__bb_put/3.
    Literal bbPut3() throws MinervaException {
	RefTable bb = blackboardArgument(0);
	Object key = groundArgument(1);

	// Only the key must be ground; the value is stored as whatever term cell 2 holds.
	bb.put(key, engine.extractTerm(engine.derefCell(2)));
	engine.copyCell(3, 0);
	return engine.trueGoal;
    }

    // Retrieves a TermVector from the given argument slot.
    private TermVector termVectorArgument(int slot) throws MinervaException {
	int ref = engine.derefCell(slot);
	// Get object at ref.
	Object obj = engine.toObject(ref);

	// Any object other than a TermVector raises a termvector type error.
	if (obj instanceof TermVector) {
	    return (TermVector)obj;
	} else {
	    engine.throwTypeError("termvector", ref);
	    return null;
	}
    }

    // system__bb_get/3.
    Literal bbGet3() throws MinervaException {
	RefTable table = blackboardArgument(0);
	int keyRef = this.engine.derefCell(1);

	// Same split as bbGet4 at one level. The continuation goal re-enters bb_get with the original
	// blackboard cell.
	if (engine.isGround(keyRef)) {
	    Object value = table.get(engine.extractTerm(keyRef));

	    if (value != null) {
		return engine.makeGoal(engine.encodeObject(value), engine.derefCell(2), engine.derefCell(3));
	    }
	} else {
	    // Create TermVector.
	    TermVector vect = new TermVector(table, true);

	    // Enumerate the keys through system__bb_member/3.
	    engine.setRegs(keyRef, engine.encodeGeneric(vect), engine.allocNamed("bb_get", engine.derefCell(0), keyRef, engine.derefCell(2), engine.derefCell(3)));
	    return bbMemberLiteral();
	}

	return engine.getFailGoal();
    }

    // system__bb_keys/2 or system__bb_elements/2.
    Literal bbEnumerate(boolean keys) throws MinervaException {
	// Blackboard.
	RefTable bb = blackboardArgument(0);
	// TermVector copies the table's entries at construction, so later puts or removes do not
	// change the returned vector.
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
	Procedure functor = null;
	int arity1 = 0;
	Literal name = null;

	// No lookup is made here, and ref0 is not checked. The result is name/(arity+2) with the same
	// argument layout that ::/2 uses.
	if (engine.isVar(ref1)) {
	    engine.throwTypeError("callable", ref1);
	    return null;
	} else if (engine.isCompound(ref1)) {
	    functor = (Procedure)engine.getLiteral(ref1);
	    name = functor.deref();
	    arity1 = functor.getArity();

	    for (int ip=0; ip<arity1; ip++) {
		stack[ip] = engine.getArgRef(ip, ref1);
	    }
	} else if (TermMachine.isAtomTag(ref1)) {
	    name = engine.literals[~(ref1>>2)];
	} else {
	    engine.throwTypeError("callable", ref1);
	    return null;
	}

	stack[arity1] = ref0;
	stack[arity1 + 1] = ref2;

	return Procedure.intern(engine, (Symbol)name, arity1 + 2);
    }

}
