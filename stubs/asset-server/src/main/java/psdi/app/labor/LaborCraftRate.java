// Stands in for the asset server's craft rate of a labor (LABORCRAFTRATE).
package psdi.app.labor;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class LaborCraftRate extends Mbo implements LaborCraftRateRemote
{
	public LaborCraftRate(MboSet ms) throws RemoteException
	{
		super(ms);
	}
}
