// Stands in for the asset server's remote interface of a set of attachments.
package psdi.app.doclink;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface DoclinksSetRemote extends MboSetRemote
{
	public Vector<MboRemote> saveNewMbos() throws MXException, RemoteException;

	public void replaceNewMbos(Vector<MboRemote> newMbos, MboSetRemote target) throws MXException, RemoteException;
}
