// Stands in for the asset server's saved query: an application's where clause kept under a name.
package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class Query extends Mbo
{
	public Query(MboSet ms) throws RemoteException
	{
		super(ms);
	}
}
