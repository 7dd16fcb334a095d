// Stand-in for the host platform's API: the key of one conversion job.
package com.dassault_systemes.dojobservices;

public class PLMDOJobKeyAttributes {

	private final ENODOJobSelectedBO selectedObject;

	private final String ruleId;

	private final String options;

	PLMDOJobKeyAttributes(ENODOJobSelectedBO selectedObject, String ruleId, String options) {
		this.selectedObject = selectedObject;
		this.ruleId = ruleId;
		this.options = options;
	}

	@Override
	public String toString() {
		return "rule " + ruleId + " on " + selectedObject + (options.isEmpty() ? "" : " options " + options);
	}
}
