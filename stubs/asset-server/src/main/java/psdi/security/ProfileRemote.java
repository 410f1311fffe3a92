// Stands in for the asset server's remote interface of a signed-in user's profile.
package psdi.security;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import psdi.util.MXException;

public interface ProfileRemote
{
	public UserInfo getUserInfo() throws MXException, RemoteException;

	public String getDefaultSite() throws MXException, RemoteException;

	public Set<String> getApps() throws MXException, RemoteException;

	public boolean getAppAuth(String app) throws MXException, RemoteException;

	public Set<String> getAppOptions(String app) throws MXException, RemoteException;

	public Set<String> getGroupStartApps() throws MXException, RemoteException;

	public Map<Integer, Map<String, String>> getSystemOptionMap(UserInfo ui) throws MXException, RemoteException;

	public Map<Integer, Hashtable<String, String>> getModules(UserInfo ui) throws MXException, RemoteException;

	public boolean getLeftNav() throws MXException, RemoteException;

	public String getDefaultOrg() throws MXException, RemoteException;

	public boolean getAppOptionAuth(String app, String option, String siteId) throws MXException, RemoteException;

	public boolean getGLAuth(int segment, String orgId) throws MXException, RemoteException;

	public boolean getGLAuthForUserApp(int segment) throws MXException, RemoteException;
}
