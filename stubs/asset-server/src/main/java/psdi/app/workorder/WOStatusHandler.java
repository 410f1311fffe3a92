// Stands in for the asset server's work-order status handler: checks and makes a status change.
package psdi.app.workorder;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboConstants;
import psdi.mbo.StatefulMbo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class WOStatusHandler
{
	private StatefulMbo mbo;

	public WOStatusHandler(StatefulMbo mbo)
	{
		this.mbo = mbo;
	}

	// A closed or cancelled work order keeps its status, and a status can't change to itself.
	public void canChangeStatus(String currentStatus, String newStatus, long accessModifier) throws MXException, RemoteException
	{
		String from = mbo.getTranslator().toInternalString("WOSTATUS", currentStatus);
		String to = mbo.getTranslator().toInternalString("WOSTATUS", newStatus);
		if (to == null || to.equals(from) || "CLOSE".equals(from) || "CAN".equals(from))
			throw new MXApplicationException("workorder", "invalidstatuschange", new Object[] { currentStatus, newStatus });
	}

	/**
	 * Ignores the memo and writes no status history, unlike the asset server's handler.
	 */
	public void changeStatus(String currentStatus, String newStatus, Date date, String memo) throws MXException, RemoteException
	{
		mbo.setValue("STATUS", newStatus, MboConstants.NOACCESSCHECK);
		mbo.setValue("STATUSDATE", date, MboConstants.NOACCESSCHECK);
	}
}
