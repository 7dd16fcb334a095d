// Stand-in for the host platform's API: the StreamDescriptors attribute, descriptors separated by ";".
package com.dassault_systemes.donavservices;

public class StreamDescriptorList {

	private final String text;

	public StreamDescriptorList(String text) {
		this.text = text;
	}

	public StreamDescriptor getMasterSD() {
		for (String descriptorText : text.split(";")) {
			StreamDescriptor descriptor = new StreamDescriptor(descriptorText);
			if ("master".equalsIgnoreCase(descriptor.field(0))) {
				return descriptor;
			}
		}
		return null;
	}
}
