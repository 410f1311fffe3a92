// Stands in for the reporting server's request header: the trusted credentials, credentials and form fields it carries.
package com.cognos.CAM_AAA.authentication;

import java.util.HashMap;

public class BiBusHeader implements IBiBusHeader2 {
	private final HashMap<String, String[]> trusted = new HashMap<String, String[]>();
	private final HashMap<String, String[]> credentials = new HashMap<String, String[]>();
	private final HashMap<String, String[]> formFields = new HashMap<String, String[]>();

	public void setTrustedCredentialValue(String name, String... values) {
		trusted.put(name, values);
	}

	public void setCredentialValue(String name, String... values) {
		credentials.put(name, values);
	}

	public void setFormFieldValue(String name, String... values) {
		formFields.put(name, values);
	}

	public String[] getTrustedCredentialValue(String name) {
		return trusted.get(name);
	}

	public String[] getCredentialValue(String name) {
		return credentials.get(name);
	}

	public String[] getFormFieldValue(String name) {
		return formFields.get(name);
	}
}
