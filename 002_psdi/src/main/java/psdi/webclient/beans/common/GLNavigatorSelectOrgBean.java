package psdi.webclient.beans.common;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

/**
 * Bean of the GL navigator's organization list: the organization that the account is built for
 * when the source record names none.
 */
public class GLNavigatorSelectOrgBean extends DataBean
{
	/**
	 * The organization of the current row, or null when there is none.
	 */
	public String getOrgId() throws MXException, RemoteException
	{
		MboRemote org = getMbo();
		// When the list has no current row, this returns null instead of failing.
		return org == null ? null : org.getString("orgid");
	}
}
