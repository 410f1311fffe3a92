// Stands in for the reporting server's authentication API: a signed-in session.
package com.cognos.CAM_AAA.authentication;

public interface IVisa {
	IAccount getAccount();

	IGroup[] getGroups();

	ICredential generateTrustedCredential(IBiBusHeader2 bibusHeader) throws UnrecoverableException;
}
