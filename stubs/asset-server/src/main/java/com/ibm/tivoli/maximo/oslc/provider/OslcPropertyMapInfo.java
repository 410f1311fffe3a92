// Stands in for the asset server's mapping of an attribute to an OSLC property (oslcpropmap).
package com.ibm.tivoli.maximo.oslc.provider;

public class OslcPropertyMapInfo
{
	private String propName;
	private String propNs;
	private boolean resourceRef;

	OslcPropertyMapInfo(String propName, String propNs, boolean resourceRef)
	{
		this.propName = propName;
		this.propNs = propNs;
		this.resourceRef = resourceRef;
	}

	public String getPropName()
	{
		return propName;
	}

	public String getPropNs()
	{
		return propNs;
	}

	public boolean isResourceRef()
	{
		return resourceRef;
	}
}
