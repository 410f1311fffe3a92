// Stands in for the asset server's data-migration change-tracking listeners: the objects of each object structure.
package psdi.dm.changetracking;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import psdi.server.MXServer;
import psdi.server.MaximoCache;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class DMEventListenerMgr implements MaximoCache
{
	private String name;
	private Map<String, Set<String>> objects = new HashMap<>();

	public DMEventListenerMgr(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	// Loads the objects of every object structure from maxintobjdetail.
	public synchronized void init() throws MXException
	{
		objects.clear();
		try (PreparedStatement ps = MXServer.getMXServer().getDBConnection().prepareStatement("select intobjectname, objectname from maxintobjdetail");
			ResultSet rs = ps.executeQuery())
		{
			while (rs.next())
				objects.computeIfAbsent(rs.getString(1).toUpperCase(), k -> new HashSet<>()).add(rs.getString(2).toUpperCase());
		}
		catch (SQLException | RemoteException e)
		{
			throw new MXSystemException("system", "sql", new Object[] { e.getMessage() }, e);
		}
	}

	public synchronized Set<String> getObjects(String intObjectName)
	{
		return objects.get(intObjectName.toUpperCase());
	}

	public synchronized void remove(String intObjectName)
	{
		objects.remove(intObjectName.toUpperCase());
	}
}
