// Stands in for the reporting server's authentication API: a namespace's configuration.
package com.cognos.CAM_AAA.authentication;

public interface INamespaceConfiguration {
	String getID();

	String getDisplayName();

	String getInstallLocation();
}
