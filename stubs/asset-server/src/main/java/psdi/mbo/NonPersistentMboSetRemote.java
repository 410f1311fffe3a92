// Stands in for the asset server's remote interface of a set whose records live in memory only.
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

public interface NonPersistentMboSetRemote extends MboSetRemote
{
	public MboRemote setup() throws MXException, RemoteException;

	public void execute() throws MXException, RemoteException;
}
