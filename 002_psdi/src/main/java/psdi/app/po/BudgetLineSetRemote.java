/*
 * Remote interface of the budget line set returned by Budget.getLines.
 */
package psdi.app.po;

import psdi.mbo.MboSetRemote;

public interface BudgetLineSetRemote extends MboSetRemote
{
}
