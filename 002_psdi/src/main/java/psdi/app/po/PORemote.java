/*
 * Remote interface of PO that exposes its two status tests to remote callers.
 */
package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface PORemote extends MboRemote
{
	public boolean isPOStatusAPPR() throws RemoteException, MXException;

	public boolean isPOStatusINPRG() throws RemoteException, MXException;
}
