// Stands in for the asset server's profile of a signed-in user, read from maxuser.
package psdi.security;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import psdi.server.MXServer;
import psdi.util.MXException;

public class Profile implements ProfileRemote
{
	private UserInfo userInfo;

	public Profile(UserInfo userInfo)
	{
		this.userInfo = userInfo;
	}

	public UserInfo getUserInfo()
	{
		return userInfo;
	}

	public String getDefaultSite() throws MXException, RemoteException
	{
		return MXServer.getMXServer().queryString("select defsite from maxuser where upper(userid) = ?", userInfo.getUserName());
	}

	private Set<String> query(String sql, String... params) throws RemoteException
	{
		Set<String> ret = new HashSet<>();
		try (PreparedStatement ps = MXServer.getMXServer().getDBConnection().prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					if (rs.getString(1) != null)
						ret.add(rs.getString(1));
				}
			}
		}
		catch (SQLException e)
		{
			throw new RemoteException("The profile could not be read", e);
		}
		return ret;
	}

	public Set<String> getApps() throws RemoteException
	{
		return query("select distinct upper(a.app) from applicationauth a join groupuser g on a.groupname = g.groupname where upper(g.userid) = ? and a.optionname = 'READ'", userInfo.getUserName());
	}

	public boolean getAppAuth(String app) throws RemoteException
	{
		return getApps().contains(app.toUpperCase());
	}

	public Set<String> getAppOptions(String app) throws RemoteException
	{
		return query("select distinct a.optionname from applicationauth a join groupuser g on a.groupname = g.groupname where upper(g.userid) = ? and upper(a.app) = ?", userInfo.getUserName(), app.toUpperCase());
	}

	public Set<String> getGroupStartApps() throws RemoteException
	{
		return query("select distinct m.startapp from maxgroup m join groupuser g on m.groupname = g.groupname where upper(g.userid) = ?", userInfo.getUserName());
	}

	public Map<Integer, Map<String, String>> getSystemOptionMap(UserInfo ui) throws RemoteException
	{
		Map<Integer, Map<String, String>> ret = new TreeMap<>();
		for (String option : new TreeSet<>(getAppOptions("SYSTEM")))
		{
			Map<String, String> row = new LinkedHashMap<>();
			row.put("OPTIONNAME", option);
			ret.put(ret.size(), row);
		}
		return ret;
	}

	public Map<Integer, Hashtable<String, String>> getModules(UserInfo ui) throws RemoteException
	{
		Map<Integer, Hashtable<String, String>> ret = new TreeMap<>();
		for (String app : new TreeSet<>(getApps()))
		{
			Hashtable<String, String> row = new Hashtable<>();
			row.put("ELEMENTTYPE", "APP");
			row.put("KEY", app);
			row.put("SUBPOSITION", "0");
			ret.put(ret.size(), row);
		}
		return ret;
	}

	public boolean getLeftNav() throws RemoteException
	{
		return true;
	}

	// A group grants an option for every site.
	public boolean getAppOptionAuth(String app, String option, String siteId) throws RemoteException
	{
		return getAppOptions(app).contains(option.toUpperCase());
	}

	public String getDefaultOrg() throws MXException, RemoteException
	{
		return MXServer.getMXServer().queryString("select deforg from maxuser where upper(userid) = ?", userInfo.getUserName());
	}

	// A segment of an organization that GLAUTHORITY lists is open only to the users listed with it.
	public boolean getGLAuth(int segment, String orgId) throws MXException, RemoteException
	{
		MXServer s = MXServer.getMXServer();
		String seg = Integer.toString(segment);
		return s.queryString("select userid from glauthority where orgid = ? and glorder = ?", orgId, seg) == null
				|| s.queryString("select userid from glauthority where orgid = ? and glorder = ? and upper(userid) = ?", orgId, seg, userInfo.getUserName()) != null;
	}

	// The same over every organization.
	public boolean getGLAuthForUserApp(int segment) throws MXException, RemoteException
	{
		MXServer s = MXServer.getMXServer();
		String seg = Integer.toString(segment);
		return s.queryString("select userid from glauthority where glorder = ?", seg) == null
				|| s.queryString("select userid from glauthority where glorder = ? and upper(userid) = ?", seg, userInfo.getUserName()) != null;
	}
}
