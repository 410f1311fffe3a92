// Stands in for the asset server's dispatch options of assignments (PRINTREPORT, REPORTNAME), held in memory.
package psdi.app.workorder.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboServerInterface;
import psdi.mbo.NonPersistentMboSet;

public class DispatchAssignSet extends NonPersistentMboSet implements DispatchAssignSetRemote
{
	public DispatchAssignSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}
}
