package com.cyvilin.minerva;

class StringBips extends MrvaSysBip {
	static MrvaBipDescr[] descriptors = {};

	StringBips() {
		super(descriptors);
	}

	public Literal evaluate(int index) throws Exception {
		return registry.failGoal;
	}
}
