// Stands in for the reporting server's authentication API: a field of the logon prompt.
package com.cognos.CAM_AAA.authentication;

public class DisplayObject {
	private final String label;
	private final String name;
	private final String value;

	DisplayObject(String label, String name, String value) {
		this.label = label;
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
