// Stands in for the asset server's predecessor relation of a work order or task (WOTASKRELATION).
package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class WOTaskRelation extends Mbo
{
	public WOTaskRelation(MboSet ms) throws RemoteException
	{
		super(ms);
	}
}
