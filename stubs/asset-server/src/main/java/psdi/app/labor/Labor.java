// Stands in for the asset server's labor record.
package psdi.app.labor;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class Labor extends Mbo implements LaborRemote
{
	public Labor(MboSet ms) throws RemoteException
	{
		super(ms);
	}
}
