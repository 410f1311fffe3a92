// Stands in for the asset server's remote interface of a signed-in user's profile.
package psdi.security;

import java.rmi.RemoteException;

import psdi.util.MXException;

public interface ProfileRemote
{
	public UserInfo getUserInfo() throws MXException, RemoteException;

	public String getDefaultSite() throws MXException, RemoteException;
}
