/*
 * Set of budget rules that creates each member as a BudgetRule, and Budget.getRules casts the
 * related set to its remote interface.
 */
package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The budget rules of an organization.
 */
public class BudgetRuleSet extends MboSet implements BudgetRuleSetRemote
{
	public BudgetRuleSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new BudgetRule(ms);
	}
}
