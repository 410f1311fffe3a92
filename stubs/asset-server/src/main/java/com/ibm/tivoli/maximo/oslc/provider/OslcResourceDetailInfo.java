// Stands in for the asset server's OSLC view of an object of a structure: its columns by property name.
package com.ibm.tivoli.maximo.oslc.provider;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import psdi.iface.mos.IfaceColumnInfo;
import psdi.iface.mos.MosDetailInfo;

public class OslcResourceDetailInfo
{
	private Map<QName, IfaceColumnInfo> columns = new LinkedHashMap<>();
	private Map<String, OslcPropertyMapInfo> propMaps;

	// A column is the property that oslcpropmap names, else its lower-case name in the default namespace.
	OslcResourceDetailInfo(MosDetailInfo detail, String defaultNs, Map<String, OslcPropertyMapInfo> propMaps)
	{
		this.propMaps = propMaps;
		for (IfaceColumnInfo col : detail.getColumns().values())
		{
			OslcPropertyMapInfo p = propMaps.get(col.getName());
			String ns = p != null && p.getPropNs() != null ? p.getPropNs() : defaultNs;
			String name = p != null && p.getPropName() != null ? p.getPropName() : col.getName().toLowerCase();
			columns.put(new QName(ns, name), col);
		}
	}

	public Map<QName, IfaceColumnInfo> getOslcColumns()
	{
		return columns;
	}

	public OslcPropertyMapInfo getOslcPropertyMapInfo(String attributeName)
	{
		return propMaps.get(attributeName.toUpperCase());
	}
}
