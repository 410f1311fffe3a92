// Stands in for the asset server's OSLC resource of an object structure (oslcresource).
package com.ibm.tivoli.maximo.oslc.provider;

public class OslcResourceInfo
{
	private String osName;
	private String oslcNamespace;
	private String defaultNamespace;
	private OslcResourceDetailInfo primary;

	OslcResourceInfo(String osName, String oslcNamespace, String defaultNamespace, OslcResourceDetailInfo primary)
	{
		this.osName = osName;
		this.oslcNamespace = oslcNamespace;
		this.defaultNamespace = defaultNamespace;
		this.primary = primary;
	}

	public String getOsName()
	{
		return osName;
	}

	public String getOslcNamespace()
	{
		return oslcNamespace;
	}

	public String getDefaultNamespace()
	{
		return defaultNamespace;
	}

	public OslcResourceDetailInfo getPrimaryResourceDetailInfo()
	{
		return primary;
	}
}
