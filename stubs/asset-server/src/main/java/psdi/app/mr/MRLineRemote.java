// Stands in for the asset server's remote interface of a material request line.
package psdi.app.mr;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface MRLineRemote extends MboRemote
{
	public void appValidate() throws MXException, RemoteException;

	public double reCalculateTotalCost() throws MXException, RemoteException;
}
