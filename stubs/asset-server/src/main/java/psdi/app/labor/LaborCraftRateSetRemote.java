// Stands in for the asset server's remote interface of a set of labor craft rates.
package psdi.app.labor;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface LaborCraftRateSetRemote extends MboSetRemote
{
	public void setUserWhere(String where) throws MXException, RemoteException;

	public void select(int row) throws MXException, RemoteException;

	public Date getClientWorkDate() throws RemoteException;

	public void setClientWorkDate(Date workDate) throws RemoteException;
}
