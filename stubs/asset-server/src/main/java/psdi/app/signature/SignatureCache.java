// Stands in for the asset server's cache of application settings, read from MAXAPPS.
package psdi.app.signature;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import psdi.util.MXException;
import psdi.util.MXSystemException;

public class SignatureCache implements psdi.server.MaximoCache
{
	private Connection conn;
	private Map<String, MaxAppsInfo> apps = new HashMap<>();

	public SignatureCache(Connection conn)
	{
		this.conn = conn;
	}

	public String getName()
	{
		return "SIGNATURE";
	}

	public synchronized void init()
	{
		apps.clear();
	}

	public synchronized MaxAppsInfo getMaxAppsCache(String app) throws MXException
	{
		if (!apps.containsKey(app))
		{
			try (PreparedStatement ps = conn.prepareStatement("select apptype, recordlock from maxapps where upper(app) = ?"))
			{
				ps.setString(1, app.toUpperCase());
				try (ResultSet rs = ps.executeQuery())
				{
					apps.put(app, rs.next() ? new MaxAppsInfo(rs.getString(1), rs.getBoolean(2)) : null);
				}
			}
			catch (SQLException e)
			{
				throw new MXSystemException("system", "sql", new Object[] { e.getMessage() }, e);
			}
		}
		return apps.get(app);
	}
}
