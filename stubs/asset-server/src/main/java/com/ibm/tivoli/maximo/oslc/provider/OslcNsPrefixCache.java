// Stands in for the asset server's cache of namespace prefixes (oslcnamespace).
package com.ibm.tivoli.maximo.oslc.provider;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import psdi.server.MXServer;

public class OslcNsPrefixCache
{
	private static OslcNsPrefixCache instance = new OslcNsPrefixCache();

	public static OslcNsPrefixCache getInstance()
	{
		return instance;
	}

	// The prefixes that the structure's properties may use, with their namespaces.
	public Map<String, String> getOsPrefixNsMap(String osName)
	{
		Map<String, String> map = new HashMap<>();
		try (PreparedStatement ps = MXServer.getMXServer().getDBConnection().prepareStatement("select prefix, namespace from oslcnamespace");
			ResultSet rs = ps.executeQuery())
		{
			while (rs.next())
				map.put(rs.getString(1), rs.getString(2));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
		return map;
	}

	public String getPrefixForNs(String namespace)
	{
		try
		{
			return MXServer.getMXServer().queryString("select prefix from oslcnamespace where namespace = ?", namespace);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
