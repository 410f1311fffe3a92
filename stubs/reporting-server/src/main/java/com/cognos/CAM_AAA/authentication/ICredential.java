// Stands in for the reporting server's authentication API: a credential of named values.
package com.cognos.CAM_AAA.authentication;

public interface ICredential {
	String[] getCredentialNames();

	String[] getCredentialValue(String credentialName);
}
