// Stands in for the asset server's OSLC query of a request: select, properties, prefixes and paging parameters.
package com.ibm.tivoli.oslc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ibm.oslc.query.parser.symbols.IOslcProperty;

public class OslcQuery
{
	private Map<String, String[]> params;
	private int templatePageSize = 0;
	private String templateSelect;

	public OslcQuery(Map<String, String[]> params)
	{
		this.params = params;
	}

	public String[] getQueryParam(String name)
	{
		return params.get(name);
	}

	private String first(String name)
	{
		String[] v = params.get(name);
		return v == null || v.length == 0 ? null : v[0];
	}

	private static List<IOslcProperty> parse(String clause)
	{
		if (clause == null)
			return null;
		List<IOslcProperty> list = new ArrayList<>();
		// Splits on every comma and keeps each trimmed term whole as the property name, so a
		// nested term such as a{b,c}, which the OSLC select syntax allows, is cut apart into
		// separate names here.
		for (String s : clause.split(","))
		{
			String name = s.trim();
			if (name.length() > 0)
				list.add(() -> name);
		}
		return list;
	}

	// oslc.select, else the template's select clause.
	public List<IOslcProperty> getOslcSelect()
	{
		String s = first("oslc.select");
		return parse(s != null ? s : templateSelect);
	}

	public List<IOslcProperty> getOslcProperties()
	{
		return parse(first("oslc.properties"));
	}

	// oslc.prefixes, e.g. eam=<urn:eam:spi#>,dc=<urn:dc#>.
	public Map<String, String> getOslcPrefixMap()
	{
		Map<String, String> map = new HashMap<>();
		String s = first("oslc.prefixes");
		if (s != null)
		{
			for (String p : s.split(","))
			{
				int eq = p.indexOf('=');
				if (eq > 0)
					map.put(p.substring(0, eq).trim(), p.substring(eq + 1).trim().replaceAll("^<|>$", ""));
			}
		}
		return map;
	}

	// oslc.pageSize, else the template's page size; 0 for no paging.
	public int getPageSize()
	{
		String s = first("oslc.pageSize");
		return s != null ? Integer.parseInt(s) : templatePageSize;
	}

	public int getPageNumber()
	{
		String s = first("pageno");
		return s != null ? Integer.parseInt(s) : 1;
	}

	public boolean isPagingEnabled()
	{
		return getPageSize() > 0;
	}

	public void setTemplatePageSize(int pageSize)
	{
		templatePageSize = pageSize;
	}

	public void setTemplateSelect(String select)
	{
		templateSelect = select;
	}
}
