// Stands in for the asset server's set whose records live in memory only.
package psdi.mbo;

import java.rmi.RemoteException;

public class NonPersistentMboSet extends MboSet
{
	public NonPersistentMboSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}
}
