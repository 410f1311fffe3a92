// Stands in for the reporting server's authentication API: the provider that the server loads.
package com.cognos.CAM_AAA.authentication;

public interface INamespaceAuthenticationProvider2 extends INamespace {
	void init(INamespaceConfiguration config) throws UnrecoverableException;

	IVisa logon(IBiBusHeader2 bibusHeader) throws UserRecoverableException,
			SystemRecoverableException, UnrecoverableException;

	void logoff(IVisa visa, IBiBusHeader header);

	IQueryResult search(IVisa visa, IQuery query) throws UnrecoverableException;
}
