// Stands in for the asset server's data-migration helpers.
package psdi.dm.util;

import java.rmi.RemoteException;

import psdi.server.MXServer;

public class DMUtil
{
	// The name of this server's database, the source of a comparison (setting mxe.dm.sourcename).
	public static String getSourceName() throws RemoteException
	{
		return MXServer.getMXServer().getProperty("mxe.dm.sourcename");
	}
}
