// Stands in for the asset server's settings of organizations and sites (maxvars).
package psdi.server;

import java.rmi.RemoteException;

import psdi.util.MXFormat;

public class MaxVarService
{
	// The value of the variable for the organization or site; an entry for neither applies to all.
	public String getString(String varName, String orgSite) throws RemoteException
	{
		return MXServer.getMXServer().queryString("select varvalue from maxvars where upper(varname) = ? and (orgid = ? or siteid = ? or (orgid is null and siteid is null))"
				+ " order by case when orgid is null and siteid is null then 1 else 0 end", varName.toUpperCase(), orgSite, orgSite);
	}

	public boolean getBoolean(String varName, String orgSite) throws RemoteException
	{
		return MXFormat.stringToBoolean(getString(varName, orgSite));
	}
}
