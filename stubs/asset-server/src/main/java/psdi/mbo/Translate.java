// Stands in for the asset server's translation between synonym values and their internal values (synonymdomain).
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class Translate
{
	public String toInternalString(String domainId, String value) throws MXException, RemoteException
	{
		return MXServer.getMXServer().queryString("select maxvalue from synonymdomain where upper(domainid) = ? and upper(value) = ?", domainId.toUpperCase(), value.toUpperCase());
	}

	/**
	 * The record is ignored in this stub, so synonyms of every organization and site match alike;
	 * the asset server's translator narrows the lookup to the record's organization and site.
	 */
	public String toInternalString(String domainId, String value, MboRemote mbo) throws MXException, RemoteException
	{
		return toInternalString(domainId, value);
	}

	public String toInternalStringNoException(String domainId, String value, MboRemote mbo)
	{
		try
		{
			return toInternalString(domainId, value);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public String toExternalList(String domainId, String[] maxValues) throws MXException
	{
		StringBuilder list = new StringBuilder();
		try
		{
			for (String maxValue : maxValues)
			{
				String l = toExternalList(domainId, maxValue);
				if (l.length() > 0)
					list.append(list.length() > 0 ? "," : "").append(l);
			}
		}
		catch (RemoteException e)
		{
			throw new MXSystemException("system", "remote", e);
		}
		return list.toString();
	}

	public String toExternalDefaultValue(String domainId, String maxValue, MboRemote mbo) throws MXException, RemoteException
	{
		return MXServer.getMXServer().queryString("select value from synonymdomain where upper(domainid) = ? and upper(maxvalue) = ? order by defaults desc", domainId.toUpperCase(), maxValue.toUpperCase());
	}

	// The synonyms of an internal value as a quoted, comma-separated list for an in clause.
	public String toExternalList(String domainId, String maxValue) throws MXException, RemoteException
	{
		StringBuilder list = new StringBuilder();
		try (PreparedStatement ps = MXServer.getMXServer().getDBConnection().prepareStatement("select value from synonymdomain where upper(domainid) = ? and upper(maxvalue) = ?"))
		{
			ps.setString(1, domainId.toUpperCase());
			ps.setString(2, maxValue.toUpperCase());
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
					list.append(list.length() > 0 ? "," : "").append("'").append(rs.getString(1).replace("'", "''")).append("'");
			}
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", new Object[] { e.getMessage() }, e);
		}
		return list.toString();
	}
}
