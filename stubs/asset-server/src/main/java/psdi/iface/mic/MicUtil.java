// Stands in for the asset server's integration helpers.
package psdi.iface.mic;

import java.rmi.RemoteException;

import psdi.server.MXServer;

public class MicUtil
{
	public static String getProperty(String name)
	{
		try
		{
			return MXServer.getMXServer().getProperty(name);
		}
		catch (RemoteException e)
		{
			return null;
		}
	}
}
