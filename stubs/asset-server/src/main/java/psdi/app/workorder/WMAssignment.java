// Stands in for the asset server's work manager's assignment: an ASSIGNMENT row on the work list.
package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class WMAssignment extends Mbo implements WMAssignmentRemote
{
	public WMAssignment(MboSet ms) throws RemoteException
	{
		super(ms);
	}
}
