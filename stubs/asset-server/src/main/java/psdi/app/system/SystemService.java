// Stands in for the asset server's system service: the lookup key maps (MAXLOOKUPMAP).
package psdi.app.system;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class SystemService implements SystemServiceRemote
{
	// The pairs {target attribute, lookup attribute} that a lookup of the object copies back.
	public Object[] getLookupKeyMap(String targetObject, String lookupObject, UserInfo userInfo) throws MXException, RemoteException
	{
		List<Object[]> map = new ArrayList<>();
		try (PreparedStatement ps = MXServer.getMXServer().getDBConnection().prepareStatement("select targetattr, sourcekey from maxlookupmap where upper(target) = ? and upper(source) = ?"))
		{
			ps.setString(1, targetObject.toUpperCase());
			ps.setString(2, lookupObject.toUpperCase());
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
					map.add(new Object[] { rs.getString(1), rs.getString(2) });
			}
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", new Object[] { e.getMessage() }, e);
		}
		return map.toArray();
	}
}
