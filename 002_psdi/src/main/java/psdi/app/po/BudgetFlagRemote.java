/*
 * Remote view of a budget flag, which ties one transaction, named by object and id, to a rule and
 * a budget line with an amount. BudgetRule leaves out transactions that already have a flag for
 * its rule and budget.
 */
package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface BudgetFlagRemote extends MboRemote
{
	public String getTransactionObject() throws RemoteException, MXException;

	public long getTransactionId() throws RemoteException, MXException;

	public long getRuleId() throws RemoteException, MXException;

	public long getBudgetLineId() throws RemoteException, MXException;

	public float getTransactionAmount() throws RemoteException, MXException;

	public void updateFlag(float transactionamount, String transactionrowstamp) throws RemoteException, MXException;
}
