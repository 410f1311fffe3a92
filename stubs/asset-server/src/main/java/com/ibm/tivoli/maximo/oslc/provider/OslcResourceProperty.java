// Stands in for the asset server's requested OSLC property: its namespace and name.
package com.ibm.tivoli.maximo.oslc.provider;

public class OslcResourceProperty
{
	private String namespace;
	private String name;

	public OslcResourceProperty(String namespace, String name)
	{
		this.namespace = namespace;
		this.name = name;
	}
}
