// Stands in for the asset server's cache of OSLC resources, read from oslcresource and oslcpropmap.
package com.ibm.tivoli.maximo.oslc.provider;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import psdi.iface.mos.MosInfo;
import psdi.iface.mos.ObjectStructureCache;
import psdi.server.MXServer;

public class OslcResourceCache
{
	private static OslcResourceCache instance = new OslcResourceCache();
	private Map<String, OslcResourceInfo> resources = new HashMap<>();

	public static OslcResourceCache getInstance()
	{
		return instance;
	}

	// The resource of the object structure, read on first use; null when it has none.
	public synchronized OslcResourceInfo getOslcResourceInfo(String osName)
	{
		String key = osName.toUpperCase();
		if (!resources.containsKey(key))
		{
			OslcResourceInfo info = load(key);
			if (info == null)
				return null;
			resources.put(key, info);
		}
		return resources.get(key);
	}

	private OslcResourceInfo load(String osName)
	{
		try
		{
			MosInfo mos = ObjectStructureCache.getInstance().getMosInfo(osName);
			Connection conn = MXServer.getMXServer().getDBConnection();
			String oslcNs;
			String dfltNs;
			try (PreparedStatement ps = conn.prepareStatement("select oslcnamespace, defaultnamespace from oslcresource where upper(intobjectname) = ?"))
			{
				ps.setString(1, osName);
				try (ResultSet rs = ps.executeQuery())
				{
					if (mos == null || !rs.next())
						return null;
					oslcNs = rs.getString(1);
					dfltNs = rs.getString(2);
				}
			}
			String primary = mos.getPrimaryMosDetailInfo().getObjectName();
			Map<String, OslcPropertyMapInfo> propMaps = new HashMap<>();
			try (PreparedStatement ps = conn.prepareStatement("select attributename, propname, propns, resourceref from oslcpropmap where upper(intobjectname) = ? and upper(objectname) = ?"))
			{
				ps.setString(1, osName);
				ps.setString(2, primary);
				try (ResultSet rs = ps.executeQuery())
				{
					while (rs.next())
						propMaps.put(rs.getString(1).toUpperCase(), new OslcPropertyMapInfo(rs.getString(2), rs.getString(3), rs.getBoolean(4)));
				}
			}
			return new OslcResourceInfo(osName, oslcNs, dfltNs, new OslcResourceDetailInfo(mos.getPrimaryMosDetailInfo(), dfltNs, propMaps));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
