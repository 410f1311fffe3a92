// Stands in for the asset server's comparison of this database's tables and columns with a target database's.
package psdi.dm.util;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class DBCompare
{
	public static final int INFO = 0;
	public static final int WARNING = 1;
	public static final int ERROR = 2;

	private Connection source;
	private Connection target;
	private String pkgName;
	private String jobNum;

	// Opens the target database that the setting mxe.dm.target.<-t>.url names.
	public DBCompare(MXServer server, UserInfo ui, HashMap<String, String> params, Connection con) throws MXException
	{
		this.source = con;
		this.pkgName = params.get("-p");
		this.jobNum = params.get("-j");
		String url = server.getProperty("mxe.dm.target." + params.get("-t") + ".url");
		if (url == null)
			throw new MXApplicationException("dm", "invalidtarget", new Object[] { params.get("-t") });
		try
		{
			target = DriverManager.getConnection(url, server.getProperty("mxe.dm.target." + params.get("-t") + ".user"), server.getProperty("mxe.dm.target." + params.get("-t") + ".password"));
		}
		catch (SQLException e)
		{
			throw new MXSystemException("dm", "targetconnect", new Object[] { params.get("-t") }, e);
		}
	}

	// Reports each table and column of the source that the target lacks or defines otherwise.
	public void process() throws MXException
	{
		try
		{
			Map<String, Map<String, String>> src = tables(source);
			Map<String, Map<String, String>> tgt = tables(target);
			for (Map.Entry<String, Map<String, String>> t : src.entrySet())
			{
				Map<String, String> tcols = tgt.get(t.getKey());
				if (tcols == null)
				{
					showMessage("Table " + t.getKey() + " is missing in the target", WARNING);
					continue;
				}
				for (Map.Entry<String, String> c : t.getValue().entrySet())
				{
					String tdef = tcols.get(c.getKey());
					if (tdef == null)
						showMessage("Column " + t.getKey() + "." + c.getKey() + " is missing in the target", WARNING);
					else if (!tdef.equals(c.getValue()))
						showMessage("Column " + t.getKey() + "." + c.getKey() + " is " + c.getValue() + " in the source and " + tdef + " in the target", WARNING);
				}
			}
		}
		catch (SQLException e)
		{
			throw new MXSystemException("dm", "compare", new Object[] { e.getMessage() }, e);
		}
	}

	private Map<String, Map<String, String>> tables(Connection con) throws SQLException
	{
		Map<String, Map<String, String>> tables = new TreeMap<>();
		DatabaseMetaData md = con.getMetaData();
		try (ResultSet rs = md.getColumns(null, null, null, null))
		{
			while (rs.next())
			{
				if ("INFORMATION_SCHEMA".equals(rs.getString("TABLE_SCHEM")))
					continue;
				tables.computeIfAbsent(rs.getString("TABLE_NAME").toUpperCase(), k -> new TreeMap<>())
					.put(rs.getString("COLUMN_NAME").toUpperCase(), rs.getString("TYPE_NAME") + "(" + rs.getInt("COLUMN_SIZE") + "," + rs.getInt("DECIMAL_DIGITS") + ")");
			}
		}
		return tables;
	}

	// Records a message of this comparison in dmcomparemsg.
	public void showMessage(String message, int type)
	{
		write("insert into dmcomparemsg(pkgname, jobnum, msgtype, message) values (?, ?, ?, ?)", pkgName, jobNum, type, message);
	}

	// Records the outcome in dmcompare and closes the target.
	public void endProcess(boolean errors)
	{
		try
		{
			write("insert into dmcompare(pkgname, jobnum, status) values (?, ?, ?)", pkgName, jobNum, errors ? "ERROR" : "COMPLETE");
		}
		finally
		{
			try
			{
				target.close();
			}
			catch (SQLException e)
			{
			}
		}
	}

	private void write(String sql, Object... params)
	{
		try (PreparedStatement ps = source.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ps.executeUpdate();
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
