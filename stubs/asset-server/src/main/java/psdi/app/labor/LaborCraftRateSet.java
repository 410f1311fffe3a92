// Stands in for the asset server's set of labor craft rates: the labor list of the work manager, with its work date.
package psdi.app.labor;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class LaborCraftRateSet extends MboSet implements LaborCraftRateSetRemote
{
	private Date clientWorkDate;

	public LaborCraftRateSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new LaborCraftRate(ms);
	}

	// The user's filter is the set's where clause.
	public void setUserWhere(String where)
	{
		setWhere(where);
	}

	public void select(int row) throws MXException, RemoteException
	{
		MboRemote m = getMbo(row);
		if (m != null)
			m.select();
	}

	public Date getClientWorkDate()
	{
		return clientWorkDate;
	}

	public void setClientWorkDate(Date workDate)
	{
		clientWorkDate = workDate;
	}
}
