// Stands in for the asset server's material request line record.
package psdi.app.mr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboValueInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class MRLine extends Mbo implements MRLineRemote
{
	public MRLine(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	// A line of a request takes the request's number and site.
	public void add() throws MXException, RemoteException
	{
		MboRemote mr = getOwner();
		if (mr != null && mr.isBasedOn("MR"))
		{
			setValue("MRNUM", mr.getString("MRNUM"), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
			setValue("SITEID", mr.getString("SITEID"), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
		}
	}

	protected boolean skipCopyField(MboValueInfo mvi)
	{
		return mvi.getName().equals("MRNUM") || mvi.getName().equals("SITEID");
	}

	// A line needs an item or a description, and a quantity above zero.
	public void appValidate() throws MXException, RemoteException
	{
		if ((isNull("ITEMNUM") && isNull("DESCRIPTION")) || getDouble("QTY") <= 0)
			throw new MXApplicationException("mr", "lineincomplete", new Object[] { getString("MRLINENUM") });
	}

	// The request's total: quantity times unit cost over the lines of this line's set.
	public double reCalculateTotalCost() throws MXException, RemoteException
	{
		double total = 0;
		MboRemote line;
		for (int i = 0; (line = getThisMboSet().getMbo(i)) != null; i++)
			if (!line.toBeDeleted())
				total += line.getDouble("QTY") * line.getDouble("UNITCOST");
		return total;
	}
}
