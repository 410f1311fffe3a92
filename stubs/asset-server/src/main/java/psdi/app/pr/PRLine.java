// Stands in for the asset server's purchase requisition line record.
package psdi.app.pr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class PRLine extends Mbo
{
	public PRLine(MboSet ms) throws RemoteException
	{
		super(ms);
	}
}
