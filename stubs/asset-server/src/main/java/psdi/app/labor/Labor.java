// Stands in for the asset server's labor record.
package psdi.app.labor;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class Labor extends Mbo implements LaborRemote
{
	public Labor(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	// The labor's person needs a calendar and shift (PERSONCAL) in the labor's organization.
	public void checkCalendarAndShift() throws MXException, RemoteException
	{
		if (MXServer.getMXServer().queryString("select calnum from personcal where personid = ? and orgid = ? and calnum is not null and shiftnum is not null", getString("PERSONID"), getString("ORGID")) == null)
			throw new MXApplicationException("labor", "nocalendarshift", new Object[] { getString("LABORCODE") });
	}
}
