/*
 * Set of budget lines that creates each member as a BudgetLine, so Budget can cast its lines to
 * BudgetLineRemote.
 */
package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The lines of a budget.
 */
public class BudgetLineSet extends MboSet implements BudgetLineSetRemote
{
	public BudgetLineSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new BudgetLine(ms);
	}
}
