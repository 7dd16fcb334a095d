// Stand-in for the host platform's API: family look-ups. An object's family is the physical id in its
// "<id>.family" property; the family's model names itself.
package com.dassault_systemes.donavservices;

import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import matrix.db.Context;

public class ENODOJobCompletionServices {

	private final Properties data;

	private final Set<String> processedFamilies = new HashSet<String>();

	public ENODOJobCompletionServices(Context context) {
		this.data = context.getData();
	}

	// the id of the object whose physical id is given, or null
	private String objectId(String physicalId) {
		for (String name : data.stringPropertyNames()) {
			if (name.endsWith(".physicalid") && physicalId.equals(data.getProperty(name))) {
				return name.substring(0, name.length() - ".physicalid".length());
			}
		}
		return null;
	}

	private String family(String physicalId) {
		String id = objectId(physicalId);
		return id == null ? null : data.getProperty(id + ".family");
	}

	public boolean IsPartOfFamily(String physicalId) {
		String family = family(physicalId);
		return family != null && !family.isEmpty();
	}

	public boolean IsFamilyAlreadyProcessed(String physicalId) {
		return !processedFamilies.add(family(physicalId));
	}

	public Map<String, String> GetModelIdentifier(String physicalId) {
		String modelPid = family(physicalId);
		Map<String, String> model = new TreeMap<String, String>();
		model.put(modelPid, data.getProperty(objectId(modelPid) + ".type"));
		return model;
	}

	public Map<String, Object> GetFamilyIds(String modelPid) {
		Map<String, Object> members = new TreeMap<String, Object>();
		for (String name : data.stringPropertyNames()) {
			if (name.endsWith(".family") && modelPid.equals(data.getProperty(name))) {
				String id = name.substring(0, name.length() - ".family".length());
				members.put(data.getProperty(id + ".physicalid"), data.getProperty(id + ".type"));
			}
		}
		return members;
	}
}
