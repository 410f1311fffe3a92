// Stands in for the asset server's OSLC request: its path and query parameters.
package com.ibm.tivoli.maximo.oslc.provider;

import java.util.Map;

import com.ibm.tivoli.oslc.OslcQuery;

public class OslcRequest
{
	private String absolutePath;
	private Map<String, String[]> params;
	private OslcQuery oslcQuery;

	public OslcRequest(String absolutePath, Map<String, String[]> params)
	{
		this.absolutePath = absolutePath;
		this.params = params;
		this.oslcQuery = new OslcQuery(params);
	}

	public String getAbsolutePath()
	{
		return absolutePath;
	}

	public OslcQuery getOslcQuery()
	{
		return oslcQuery;
	}

	private String getQueryParam(String name)
	{
		String[] v = params.get(name);
		return v == null || v.length == 0 ? null : v[0];
	}

	// True for 1 or true.
	public boolean getBooleanQueryParam(String name, boolean dflt)
	{
		String v = getQueryParam(name);
		return v == null ? dflt : v.equals("1") || v.equalsIgnoreCase("true");
	}

	public String getSelfRef()
	{
		return getQueryParam("selfref");
	}

	public String getTemplate()
	{
		return getQueryParam("template");
	}

	public String getStableResourceId()
	{
		return getQueryParam("stableresourceid");
	}

	public boolean isSetValueMode()
	{
		return getBooleanQueryParam("setvalue", false);
	}

	public boolean isDropNulls()
	{
		return getBooleanQueryParam("_dropnulls", true);
	}

	public boolean isRetainsMbos()
	{
		return getBooleanQueryParam("_retainmbos", false);
	}

	public boolean isShowHidden()
	{
		return getBooleanQueryParam("showhidden", false);
	}

	public boolean isAddSchema()
	{
		return getBooleanQueryParam("addschema", false);
	}

	public boolean isCollectionCount()
	{
		return getBooleanQueryParam("collectioncount", false);
	}
}
