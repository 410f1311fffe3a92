// Stands in for the asset server's request for quotation line record.
package psdi.app.rfq;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class RFQLine extends Mbo
{
	public RFQLine(MboSet ms) throws RemoteException
	{
		super(ms);
	}
}
