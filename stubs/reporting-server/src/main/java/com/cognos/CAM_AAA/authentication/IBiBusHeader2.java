// Stands in for the reporting server's authentication API: the header of a logon request.
package com.cognos.CAM_AAA.authentication;

public interface IBiBusHeader2 extends IBiBusHeader {
	String[] getTrustedCredentialValue(String name);

	String[] getCredentialValue(String name);

	String[] getFormFieldValue(String name);
}
