package com.cyvilin.minerva;

class ClauseDatabaseBips extends MrvaSysBip {
	static MrvaBipDescr[] descriptors = {};

	ClauseDatabaseBips() {
		super(descriptors);
	}

	public Literal evaluate(int index) throws Exception {
		return registry.failGoal;
	}
}
