// Stands in for the asset server's remote interface of a role.
package psdi.common.role;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface MaxRoleRemote extends MboRemote
{
	public String[] resolveToEmail(MboRemote owner) throws MXException, RemoteException;
}
