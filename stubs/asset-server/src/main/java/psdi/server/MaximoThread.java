// Stands in for the asset server's thread for server work, which takes its own database connections.
package psdi.server;

import java.rmi.RemoteException;
import java.sql.Connection;

import psdi.security.ConnectionKey;
import psdi.util.MXException;

public class MaximoThread extends Thread
{
	public MaximoThread(String name)
	{
		super(name);
	}

	public Connection getDBConnection(ConnectionKey key) throws MXException, RemoteException
	{
		return MXServer.getMXServer().getDBConnection(key);
	}

	public void freeDBConnection(ConnectionKey key)
	{
		try
		{
			MXServer.getMXServer().freeDBConnection(key);
		}
		catch (RemoteException e)
		{
		}
	}
}
