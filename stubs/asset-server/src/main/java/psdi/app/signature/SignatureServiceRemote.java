// Stands in for the asset server's remote interface of the signature service.
package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

public interface SignatureServiceRemote
{
	public MboSetRemote getQueriesForUser(String app, UserInfo userInfo) throws MXException, RemoteException;
}
