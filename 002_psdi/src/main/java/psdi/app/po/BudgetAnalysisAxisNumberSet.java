package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The analysis axes of a budget.
 */
public class BudgetAnalysisAxisNumberSet extends MboSet implements BudgetAnalysisAxisNumberSetRemote
{
	public BudgetAnalysisAxisNumberSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new BudgetAnalysisAxisNumber(ms);
	}

	/**
	 * The highest SEQUENCE of the axes in the set, 0 when there is none.
	 */
	public int getSequenceMax() throws RemoteException, MXException
	{
		int max = 0;
		// Starting from 0, the result is never negative; for example, sequences -2 and -1 give 0.
		for (int i = 0; getMbo(i) != null; i++)
		{
			MboRemote m = getMbo(i);
			max = Math.max(max, m.getInt("SEQUENCE"));
		}
		return max;
	}
}
