// Stands in for the reporting server's configuration of a namespace: its id, display name and install location.
package com.cognos.CAM_AAA.authentication;

public class NamespaceConfiguration implements INamespaceConfiguration {
	private final String id;
	private final String displayName;
	private final String installLocation;

	public NamespaceConfiguration(String id, String displayName, String installLocation) {
		this.id = id;
		this.displayName = displayName;
		this.installLocation = installLocation;
	}

	public String getID() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getInstallLocation() {
		return installLocation;
	}
}
