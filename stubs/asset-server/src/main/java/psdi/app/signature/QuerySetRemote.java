// Stands in for the asset server's remote interface of a set of saved queries.
package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;

public interface QuerySetRemote extends MboSetRemote
{
	public int getCurrentPosition() throws RemoteException;
}
