// Stands in for the asset server's client session: a user that exists in maxuser is signed in.
package psdi.util;

import java.rmi.RemoteException;
import java.util.Locale;

import psdi.mbo.MboSetRemote;
import psdi.security.Profile;
import psdi.security.ProfileRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.server.MXServerRemote;

public class MXSession
{
	private String userName;
	private UserInfo userInfo;
	private ProfileRemote profile;

	public static MXSession getSession()
	{
		return new MXSession();
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setPassword(String password)
	{
	}

	public void setHost(String host)
	{
	}

	/**
	 * Only looks up the user by name: this stub checks no password, since setPassword and setHost
	 * keep nothing, while the real session signs in with the password at its host.
	 */
	public void connect() throws MXException, RemoteException
	{
		userInfo = MXServer.getMXServer().getUserInfo(userName);
		profile = new Profile(userInfo);
	}

	public boolean isConnected()
	{
		return userInfo != null;
	}

	public UserInfo getUserInfo()
	{
		return userInfo;
	}

	public ProfileRemote getProfile()
	{
		return profile;
	}

	public Locale getLocale()
	{
		return userInfo == null ? Locale.getDefault() : userInfo.getLocale();
	}

	public MboSetRemote getMboSet(String name) throws MXException, RemoteException
	{
		return MXServer.getMXServer().getMboSet(name, userInfo);
	}

	public Object lookup(String serviceName) throws MXException, RemoteException
	{
		return MXServer.getMXServer().lookup(serviceName);
	}

	public MXServerRemote getMXServerRemote() throws MXException
	{
		if (userInfo == null)
			throw new MXAccessException("access", "notconnected");
		try
		{
			return MXServer.getMXServer();
		}
		catch (RemoteException e)
		{
			throw new MXSystemException("system", "remoteexception", e);
		}
	}

	public int getBranding() throws RemoteException
	{
		String branding = MXServer.getMXServer().getProperty("mxe.branding");
		return branding == null ? 0 : Integer.parseInt(branding);
	}
}
