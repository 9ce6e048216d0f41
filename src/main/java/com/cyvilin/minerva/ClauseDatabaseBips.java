package com.cyvilin.minerva;

/**
 * Dynamic clauses. A dynamic procedure has a MethodResolver as its handler and kind 3 at code
 * address 21, where the dispatch hands every call to the handler's emitCall. A clause is stored
 * as an extracted term: a fact as its head, a rule as the whole Head :- Body.
 */
class ClauseDatabaseBips extends MrvaSysBip {
	/**
	 * evaluate switches on the position in this table. find_clauses, find_clauses_to_remove and
	 * all_clauses give several clauses as a count and a RefArray group, which group_clause reads
	 * and remove_clause removes from.
	 */
	static MrvaBipDescr[] descriptors = {
		new MrvaBipDescr("make_dynamic", 2),
		new MrvaBipDescr("add_clause_first", 1),
		new MrvaBipDescr("add_clause_last", 1),
		new MrvaBipDescr("find_clauses", 2),
		new MrvaBipDescr("find_clauses_to_remove", 2),
		new MrvaBipDescr("all_clauses", 3),
		new MrvaBipDescr("group_clause", 4),
		new MrvaBipDescr("remove_clause", 2),
		new MrvaBipDescr("clear_clauses", 1)
	};

	ClauseDatabaseBips() {
		super(descriptors);
	}

	/**
	 * The procedure a head term calls: its functor with one more argument for the continuation.
	 */
	private Procedure procedureOf(int head) throws MinervaException {
		if (registry.isCompound(head)) {
			Literal functor = registry.getLiteral(head);
			return Procedure.intern(registry, (Symbol)functor.deref(), functor.getArity() + 1);
		}
		return Procedure.intern(registry, registry.toAtom(head), 1);
	}

	/**
	 * Makes the procedure dynamic unless it is already. One with other code cannot be.
	 */
	private MethodResolver makeDynamic(Procedure procedure, int culprit) throws MinervaException {
		if (procedure.getHandler() == null) {
			if (procedure.hasKind()) {
				throw new MinervaException("permission_error", "modify", "static_procedure",
					culprit);
			}
			procedure.setHandler(new MethodResolver(procedure.getArity() - 1));
			registry.emitHalt(procedure);
		}
		return (MethodResolver)procedure.getHandler();
	}

	private Literal addClause(boolean atHead) throws MinervaException {
		int clause = registry.derefCell(0);
		boolean fact = registry.getPlainRef(clause) != Procedure.keyOf(registry, ":-", 2);
		int head = fact ? clause : registry.getArgRef(0, clause);
		makeDynamic(procedureOf(head), head).add(atHead, registry.extractTerm(clause), fact);
		return registry.makeTrueGoal(registry.derefCell(1));
	}

	private RefArray group(int index) throws MinervaException {
		return (RefArray)registry.toObjectOfClass(registry.derefCell(index), RefArray.class);
	}

	/**
	 * find_clauses(Head, Body) and find_clauses_to_remove(Head, Body) pick the clauses through
	 * the argument indexes; all_clauses(Head, Count, Group) takes all of them. They fail for a
	 * procedure that is not dynamic.
	 */
	public Literal evaluate(int index) throws Exception {
		if (index == 0) {
			Procedure procedure = Procedure.intern(registry, registry.toAtom(registry.derefCell(0)),
				(int)registry.toLongChecked(registry.derefCell(1)) + 1);
			makeDynamic(procedure, registry.derefCell(0));
			return registry.makeTrueGoal(registry.derefCell(2));
		}
		if (index == 1 || index == 2) {
			return addClause(index == 1);
		}
		if (index == 7) {
			group(0).removeAt((int)registry.toLongChecked(registry.derefCell(1)));
			return registry.makeTrueGoal(registry.derefCell(2));
		}
		MethodResolver resolver =
			(MethodResolver)procedureOf(registry.derefCell(0)).getHandler();
		if (resolver == null) {
			return registry.failGoal;
		}
		switch (index) {
		case 3:
			return resolver.emitClauses(registry);
		case 4:
			return resolver.emitClausesToRemove(registry);
		case 5:
			return resolver.emitAll(registry);
		case 6: {
			// group_clause(Head, Body, Group, Index): the clause at Index, unified with
			// Head :- Body. The continuation moves down to cell 2, where emitSingleAccess
			// expects it.
			RefListNode clause =
				group(2).get((int)registry.toLongChecked(registry.derefCell(3)));
			registry.copyCell(4, 2);
			return resolver.emitSingleAccess(registry, clause);
		}
		case 8:
			resolver.clear();
			return registry.makeTrueGoal(registry.derefCell(1));
		}
		return registry.failGoal;
	}
}
