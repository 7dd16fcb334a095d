// Stand-in for the host platform's API: reads the administration rules listed in the session data's "rules" property.
package com.dassault_systemes.derivedoutput.derivedoutputrules.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ENOGetDORules {

	public List<DerivedOutputRule> getderivedformatrules(Context context) throws MatrixException {
		Properties data = context.getData();
		String ruleIds = data.getProperty("rules");
		if (ruleIds == null) {
			throw new MatrixException("The rules page is missing");
		}
		List<DerivedOutputRule> rules = new ArrayList<DerivedOutputRule>();
		for (String ruleId : ruleIds.split(",")) {
			if (!ruleId.trim().isEmpty()) {
				rules.add(new DerivedOutputRule(data, ruleId.trim()));
			}
		}
		return rules;
	}
}
