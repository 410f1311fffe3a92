// Stands in for the asset server's invoice line record.
package psdi.app.invoice;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class InvoiceLine extends Mbo
{
	public InvoiceLine(MboSet ms) throws RemoteException
	{
		super(ms);
	}
}
