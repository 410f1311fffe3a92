// Stands in for the reporting server's authentication API: a hidden field of the logon prompt.
package com.cognos.CAM_AAA.authentication;

public class HiddenDisplayObject extends DisplayObject {
	public HiddenDisplayObject(String name, String value) {
		super(null, name, value);
	}
}
