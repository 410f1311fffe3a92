// Stands in for the asset server's set of assignments.
package psdi.app.workorder;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class AssignmentSet extends MboSet
{
	public AssignmentSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new Assignment(ms);
	}

	// The earliest SCHEDULEDATE of the assignments not marked for deletion, or null.
	public Date getEarliestDate() throws MXException, RemoteException
	{
		Date earliest = null;
		MboRemote a;
		for (int i = 0; (a = getMbo(i)) != null; i++)
		{
			Date d = a.getDate("SCHEDULEDATE");
			if (!a.toBeDeleted() && d != null && (earliest == null || d.before(earliest)))
				earliest = d;
		}
		return earliest;
	}
}
