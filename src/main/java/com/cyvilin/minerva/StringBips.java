package com.cyvilin.minerva;

/**
 * Regular expressions. regex_compile turns a pattern atom into a PatternHelper object; the other
 * predicates take that object in their first argument and a text atom in their second. Each
 * writes its result into argument cells and returns the goal to run next, as AtomBuiltins does.
 */
class StringBips extends MrvaSysBip {
	/**
	 * evaluate switches on the position in this table.
	 */
	static MrvaBipDescr[] descriptors = {
		new MrvaBipDescr("regex_compile", 2),
		new MrvaBipDescr("regex_matches", 2),
		new MrvaBipDescr("regex_replace", 5),
		new MrvaBipDescr("regex_split", 3),
		new MrvaBipDescr("regex_match_all", 3),
		new MrvaBipDescr("regex_first_groups", 3)
	};

	StringBips() {
		super(descriptors);
	}

	private PatternHelper pattern() throws MinervaException {
		return (PatternHelper)registry.toObjectOfClass(registry.derefCell(0), PatternHelper.class);
	}

	private String text(int index) throws MinervaException {
		return registry.getAtomName(registry.derefCell(index));
	}

	/**
	 * regex_replace(Pattern, Text, Replacement, All, Result) replaces every match when All is
	 * true and the first one otherwise. regex_match_all and regex_first_groups give the group
	 * texts of each match, and fail when nothing matches.
	 */
	public Literal evaluate(int index) throws Exception {
		switch (index) {
		case 0:
			return registry.makeGoal(registry.derefCell(1),
				registry.encodeGeneric(new PatternHelper(text(0))), registry.derefCell(2));
		case 1:
			if (pattern().matches(text(1))) {
				return registry.makeTrueGoal(registry.derefCell(2));
			}
			return registry.failGoal;
		case 2: {
			String result = pattern().replaceAll(text(1), text(2),
				registry.toBoolean(registry.derefCell(3)));
			return registry.makeGoal(registry.derefCell(4), registry.encodeAtom(result),
				registry.derefCell(5));
		}
		case 3:
			return registry.makeGoal(registry.derefCell(2), registry.encodeJavaArray(pattern().split(text(1)), false),
				registry.derefCell(3));
		case 4: {
			String[][] matches = pattern().matchAllGroups(text(1));
			if (matches == null) {
				return registry.failGoal;
			}
			return registry.makeGoal(registry.derefCell(2), registry.encodeJavaArray(matches, true),
				registry.derefCell(3));
		}
		case 5: {
			String[] groups = pattern().firstGroups(text(1));
			if (groups == null) {
				return registry.failGoal;
			}
			return registry.makeGoal(registry.derefCell(2), registry.encodeJavaArray(groups, false),
				registry.derefCell(3));
		}
		}
		return registry.failGoal;
	}
}
