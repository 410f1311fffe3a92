// Stands in for the asset server's interface of a service that creates sets.
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.server.MaxVarService;
import psdi.util.MXException;

public interface MboServerInterface
{
	public MXServer getMXServer() throws RemoteException;

	public MboSetRemote getMboSet(String name, UserInfo ui) throws MXException, RemoteException;

	public default MaxVarService getMaxVar() throws RemoteException
	{
		return getMXServer().getMaxVar();
	}
}
