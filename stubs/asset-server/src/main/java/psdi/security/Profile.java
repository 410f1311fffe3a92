// Stands in for the asset server's profile of a signed-in user, read from maxuser.
package psdi.security;

import java.rmi.RemoteException;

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
}
