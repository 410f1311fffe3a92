// Stands in for the asset server's signature service: the saved queries (QUERY) of a user.
package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

public class SignatureService implements SignatureServiceRemote
{
	// The user's own and the public queries of the application, positioned on the user's default query when
	// there is one.
	public MboSetRemote getQueriesForUser(String app, UserInfo userInfo) throws MXException, RemoteException
	{
		QuerySet set = (QuerySet) MXServer.getMXServer().getMboSet("QUERY", userInfo);
		SqlFormat sqf = new SqlFormat("upper(app) = :1 and (upper(owner) = :2 or ispublic = 1)");
		sqf.setObject(1, "QUERY", "APP", app.toUpperCase());
		sqf.setObject(2, "QUERY", "OWNER", userInfo.getUserName().toUpperCase());
		set.setWhere(sqf.format());
		set.setOrderBy("queryid");
		set.positionOnDefault(userInfo.getUserName());
		return set;
	}
}
