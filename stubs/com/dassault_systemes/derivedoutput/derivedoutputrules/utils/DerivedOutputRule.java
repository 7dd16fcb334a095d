// Stand-in for the host platform's API: one administration rule, read as "rule.<id>.<field>" from the session data.
package com.dassault_systemes.derivedoutput.derivedoutputrules.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DerivedOutputRule {

	private final Properties data;

	private final String ruleId;

	DerivedOutputRule(Properties data, String ruleId) {
		this.data = data;
		this.ruleId = ruleId;
	}

	private String field(String name) {
		return data.getProperty("rule." + ruleId + "." + name, "");
	}

	public String getRuleId() {
		return ruleId;
	}

	public String getRuleType() {
		return field("type");
	}

	public String getState() {
		return field("state");
	}

	public String getCategory() {
		return field("category");
	}

	public String getSource() {
		return field("source");
	}

	public String getPartExtension() {
		return field("partExtension");
	}

	public String getOutputStreamId() {
		return field("outputStreamId");
	}

	public Map<String, Object> parametersAsMap() {
		String prefix = "rule." + ruleId + ".param.";
		Map<String, Object> params = new HashMap<String, Object>();
		for (String name : data.stringPropertyNames()) {
			if (name.startsWith(prefix)) {
				params.put(name.substring(prefix.length()), data.getProperty(name));
			}
		}
		return params;
	}
}
