// Stands in for the asset server's application service, which creates the sets of its objects.
package psdi.server;

import java.rmi.RemoteException;

import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

public class AppService implements MboServerInterface
{
	public MXServer getMXServer() throws RemoteException
	{
		return MXServer.getMXServer();
	}

	public MboSetRemote getMboSet(String name, UserInfo ui) throws MXException, RemoteException
	{
		return getMXServer().getMboSet(name, ui, this);
	}
}
