// Stands in for the asset server's record with a status.
package psdi.mbo;

import java.rmi.RemoteException;

public class StatefulMbo extends Mbo implements StatefulMboRemote
{
	public StatefulMbo(MboSet ms) throws RemoteException
	{
		super(ms);
	}
}
