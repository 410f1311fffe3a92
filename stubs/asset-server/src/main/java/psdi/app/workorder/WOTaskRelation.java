// Stands in for the asset server's predecessor relation of a work order or task (WOTASKRELATION).
package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class WOTaskRelation extends Mbo
{
	public WOTaskRelation(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	// A new relation belongs to the work order it was added under.
	public void add() throws MXException, RemoteException
	{
		MboRemote wo = getOwner();
		if (wo != null && wo.isBasedOn("WORKORDER"))
		{
			setValue("WONUM", wo.getString("WONUM"), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
			setValue("SITEID", wo.getString("SITEID"), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
		}
	}
}
