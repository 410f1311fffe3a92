// Stands in for the asset server's booking of a repair location for a work order.
package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class AssignRepLoc extends Mbo
{
	public AssignRepLoc(MboSet ms) throws RemoteException
	{
		super(ms);
	}
}
