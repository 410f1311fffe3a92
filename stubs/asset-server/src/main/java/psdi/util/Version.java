// Stands in for the asset server's version information shown in the help-about dialog.
package psdi.util;

import java.rmi.RemoteException;

import psdi.server.MXServer;

public class Version
{
	public static String[] getStringForHelpAboutDialog()
	{
		try
		{
			String product = MXServer.getMXServer().getProperty("mxe.product");
			return new String[] { product == null ? "" : product };
		}
		catch (RemoteException e)
		{
			return new String[] { "" };
		}
	}
}
