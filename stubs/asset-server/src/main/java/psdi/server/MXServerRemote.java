// Stands in for the asset server's remote interface that the web client asks about the server.
package psdi.server;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Properties;

import psdi.security.UserInfo;
import psdi.util.MXException;

public interface MXServerRemote
{
	public Properties getSystemProperties() throws RemoteException;

	public String getAppServerNameandVersion() throws RemoteException;

	public List<String> getMEAServerVersion() throws RemoteException;

	public String getDatabaseProductName() throws RemoteException;

	public String getDatabaseProductVersion() throws RemoteException;

	public String getDatabaseProductSimpleVersion() throws RemoteException;

	public boolean isPermanentLicense() throws MXException, RemoteException;

	public int getEvalDaysRemaining() throws MXException, RemoteException;

	public void postUserInput(UserInfo ui, String id, int input) throws RemoteException;

	public void clearUserInput(UserInfo ui) throws MXException, RemoteException;
}
