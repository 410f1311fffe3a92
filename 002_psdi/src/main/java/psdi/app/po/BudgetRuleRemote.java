/*
 * Remote interface of a budget rule, giving its object name and the where clause for its unflagged
 * transactions in a period.
 */
package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface BudgetRuleRemote extends MboRemote
{
	public String getObjectName() throws RemoteException, MXException;

	public String getWhereClause4UnFlaggedTransactions(Period period) throws RemoteException, MXException;
}
