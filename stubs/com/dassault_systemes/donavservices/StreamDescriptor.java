// Stand-in for the host platform's API: one stream descriptor, "role,persistencyType,lateType,fileName".
package com.dassault_systemes.donavservices;

public class StreamDescriptor {

	private final String[] fields;

	StreamDescriptor(String text) {
		fields = text.split(",", -1);
	}

	String field(int index) {
		return index < fields.length ? fields[index].trim() : "";
	}

	public String getPersistencyType() {
		return field(1);
	}

	public String getTypeLate() {
		return field(2);
	}

	public String getFileName() {
		return field(3);
	}
}
