// Stand-in for the host platform's API: the object a conversion job is created for.
package com.dassault_systemes.dojobservices;

import java.util.Map;

public class ENODOJobSelectedBO {

	private final String type;

	private final String physicalId;

	private final Map<String, Object> familyIds;

	public ENODOJobSelectedBO(String type, String physicalId, Map<String, Object> familyIds) {
		this.type = type;
		this.physicalId = physicalId;
		this.familyIds = familyIds;
	}

	@Override
	public String toString() {
		return type + " " + physicalId + (familyIds == null ? "" : " family " + familyIds);
	}
}
