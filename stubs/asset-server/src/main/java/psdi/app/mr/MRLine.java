// Stands in for the asset server's material request line record.
package psdi.app.mr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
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
