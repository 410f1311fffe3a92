// Stands in for the asset server's direct SQL access: runs statements on the stand-in's database.
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import psdi.security.ConnectionKey;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class DBShortcut
{
	private Connection conn;
	private List<Statement> statements = new ArrayList<>();

	/**
	 * The key is ignored here; the real class connects by it.
	 */
	public void connect(ConnectionKey key) throws RemoteException
	{
		conn = MXServer.getMXServer().getDBConnection();
	}

	public ResultSet executeQuery(String sql) throws MXException
	{
		try
		{
			Statement st = conn.createStatement();
			statements.add(st);
			return st.executeQuery(sql);
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", new Object[] { sql, e.getMessage() }, e);
		}
	}

	// Closes the statements; the connection stays the server's.
	public void close()
	{
		for (Statement st : statements)
		{
			try
			{
				st.close();
			}
			catch (SQLException e)
			{
			}
		}
		statements.clear();
	}
}
