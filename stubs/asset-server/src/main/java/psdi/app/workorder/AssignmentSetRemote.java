// Stands in for the asset server's remote interface of a set of assignments that the work manager starts, interrupts and finishes.
package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface AssignmentSetRemote extends MboSetRemote
{
	public void startAssignment() throws MXException, RemoteException;

	public void interruptAssignment() throws MXException, RemoteException;

	public void finishAssignment() throws MXException, RemoteException;
}
