// Stands in for the asset server's set whose records live in memory only.
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

public class NonPersistentMboSet extends MboSet implements NonPersistentMboSetRemote
{
	public NonPersistentMboSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	// Starts over with one new record, the parameters of execute().
	public MboRemote setup() throws MXException, RemoteException
	{
		clear();
		return add();
	}

	public void execute() throws MXException, RemoteException
	{
	}
}
