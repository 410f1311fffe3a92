// Stands in for the asset server's set of labor craft rates: the labor list of the work manager, with its work date.
package psdi.app.labor;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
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

	// The date set, else the date of the user's client: today where the user is.
	public Date getClientWorkDate() throws RemoteException
	{
		if (clientWorkDate != null)
			return clientWorkDate;
		Calendar c = Calendar.getInstance(getUserInfo().getTimeZone());
		c.setTime(MXServer.getMXServer().getDate());
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public void setClientWorkDate(Date workDate)
	{
		clientWorkDate = workDate;
	}
}
