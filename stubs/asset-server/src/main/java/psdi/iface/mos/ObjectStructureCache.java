// Stands in for the asset server's cache of object structures, read from maxintobject, maxintobjdetail and maxintobjcols.
package psdi.iface.mos;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class ObjectStructureCache
{
	private static ObjectStructureCache instance = new ObjectStructureCache();
	private Map<String, MosInfo> structures = new HashMap<>();

	public static ObjectStructureCache getInstance()
	{
		return instance;
	}

	// The object structure of that name, read on first use; null when it does not exist.
	public synchronized MosInfo getMosInfo(String name) throws MXException, RemoteException
	{
		String key = name.toUpperCase();
		if (!structures.containsKey(key))
		{
			MosInfo info = load(key);
			if (info == null)
				return null;
			structures.put(key, info);
		}
		return structures.get(key);
	}

	public synchronized void remove(String name)
	{
		structures.remove(name.toUpperCase());
	}

	private MosInfo load(String name) throws MXException, RemoteException
	{
		MXServer server = MXServer.getMXServer();
		Connection conn = server.getDBConnection();
		try
		{
			MosInfo info;
			try (PreparedStatement ps = conn.prepareStatement("select authapp, defclass from maxintobject where upper(intobjectname) = ?"))
			{
				ps.setString(1, name);
				try (ResultSet rs = ps.executeQuery())
				{
					if (!rs.next())
						return null;
					info = new MosInfo(rs.getString(1), rs.getString(2));
				}
			}
			Map<String, MosDetailInfo> byName = new HashMap<>();
			try (PreparedStatement ps = conn.prepareStatement("select objectname, parentobjname from maxintobjdetail where upper(intobjectname) = ? order by objectorder"))
			{
				ps.setString(1, name);
				try (ResultSet rs = ps.executeQuery())
				{
					while (rs.next())
					{
						String parent = rs.getString(2) == null ? null : rs.getString(2).toUpperCase();
						MosDetailInfo d = new MosDetailInfo(rs.getString(1).toUpperCase(), parent);
						info.getMosDetailList().add(d);
						byName.put(d.getObjectName(), d);
					}
				}
			}
			for (MosDetailInfo d : info.getMosDetailList())
				if (d.getParentObjectName() != null)
					byName.get(d.getParentObjectName()).addChild(d);
			try (PreparedStatement ps = conn.prepareStatement("select objectname, name, ifacetbcolname from maxintobjcols where upper(intobjectname) = ? order by maxintobjcolsid"))
			{
				ps.setString(1, name);
				try (ResultSet rs = ps.executeQuery())
				{
					while (rs.next())
					{
						String object = rs.getString(1).toUpperCase();
						String col = rs.getString(2).toUpperCase();
						String ifaceCol = rs.getString(3) == null ? col : rs.getString(3).toUpperCase();
						byName.get(object).getColumns().put(col, new IfaceColumnInfo(col, ifaceCol, server.getMboSetInfo(object).getAttribute(col)));
					}
				}
			}
			return info;
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", new Object[] { e.getMessage() }, e);
		}
	}
}
