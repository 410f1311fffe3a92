// Stands in for the asset server's remote interface of a set of material requests.
package psdi.app.mr;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface MRSetRemote extends MboSetRemote
{
	public boolean checkWFEnabled() throws MXException, RemoteException;
}
