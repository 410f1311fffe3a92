// Stands in for the asset server's material request line record.
package psdi.app.mr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class MRLine extends Mbo
{
	public MRLine(MboSet ms) throws RemoteException
	{
		super(ms);
	}
}
