// Stands in for the asset server's remote interface of the system service.
package psdi.app.system;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.util.MXException;

public interface SystemServiceRemote
{
	public Object[] getLookupKeyMap(String targetObject, String lookupObject, UserInfo userInfo) throws MXException, RemoteException;
}
