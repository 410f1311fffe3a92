// Stands in for the asset server's set of material requests.
package psdi.app.mr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;

public class MRSet extends MboSet implements MRSetRemote
{
	public MRSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new MR(ms);
	}

	// Whether an active workflow process starts on its own for requests (WFPROCESS).
	public boolean checkWFEnabled() throws MXException, RemoteException
	{
		return MXServer.getMXServer().queryString("select processname from wfprocess where upper(objectname) = ? and active = 1 and autoinit = 1", getName()) != null;
	}
}
