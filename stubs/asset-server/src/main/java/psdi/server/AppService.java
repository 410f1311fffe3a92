// Stands in for the asset server's application service, which creates the sets of its objects.
package psdi.server;

import java.rmi.RemoteException;

import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class AppService implements MboServerInterface
{
	protected MXServer mxServer;

	public AppService()
	{
	}

	public AppService(MXServer mxServer) throws RemoteException
	{
		this.mxServer = mxServer;
	}

	// Called by the server once the service is created.
	public void init()
	{
	}

	public MXLogger getServiceLogger()
	{
		return MXLoggerFactory.getLogger("maximo.service." + getClass().getSimpleName());
	}

	public MXServer getMXServer() throws RemoteException
	{
		return MXServer.getMXServer();
	}

	public MboSetRemote getMboSet(String name, UserInfo ui) throws MXException, RemoteException
	{
		return getMXServer().getMboSet(name, ui, this);
	}
}
