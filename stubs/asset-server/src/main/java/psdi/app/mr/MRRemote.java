// Stands in for the asset server's remote interface of a material request.
package psdi.app.mr;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface MRRemote extends MboRemote
{
	public void validateLines() throws MXException, RemoteException;

	public void approveMR() throws MXException, RemoteException;

	public void unApproveMR() throws MXException, RemoteException;
}
