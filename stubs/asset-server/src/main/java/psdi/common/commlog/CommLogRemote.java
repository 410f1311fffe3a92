// Stands in for the asset server's remote interface of a communication log.
package psdi.common.commlog;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface CommLogRemote extends MboRemote
{
	public void copyFromTemplate(MboRemote template) throws MXException, RemoteException;

	public void sendMessage() throws MXException, RemoteException;
}
