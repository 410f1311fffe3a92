// Stands in for the asset server's cache of OSLC templates (oslctemplate).
package com.ibm.tivoli.maximo.oslc.provider;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import psdi.server.MXServer;

public class OSTemplateCache
{
	private static OSTemplateCache instance = new OSTemplateCache();

	public static OSTemplateCache getInstance()
	{
		return instance;
	}

	// The template of the structure, or null.
	public OSTemplateInfo getTemplateInfo(String osName, String templateName)
	{
		try (PreparedStatement ps = MXServer.getMXServer().getDBConnection().prepareStatement("select pagesize, selectclause, savedquery from oslctemplate where upper(intobjectname) = ? and upper(templatename) = ?"))
		{
			ps.setString(1, osName.toUpperCase());
			ps.setString(2, templateName.toUpperCase());
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? new OSTemplateInfo(rs.getInt(1), rs.getString(2), rs.getString(3)) : null;
			}
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
