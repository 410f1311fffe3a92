package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * A line of a purchase order.
 */
public class POLine extends Mbo
{
	/**
	 * Adds nothing to Mbo; only the constructor is defined.
	 */
	public POLine(MboSet ms) throws RemoteException
	{
		super(ms);
	}
}
