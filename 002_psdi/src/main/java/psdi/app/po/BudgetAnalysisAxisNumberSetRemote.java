/*
 * Remote interface of a budget's analysis axes, giving the highest SEQUENCE, or 0 when the set is
 * empty.
 */
package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface BudgetAnalysisAxisNumberSetRemote extends MboSetRemote
{
	public int getSequenceMax() throws RemoteException, MXException;
}
