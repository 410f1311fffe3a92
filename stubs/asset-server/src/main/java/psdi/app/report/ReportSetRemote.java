// Stands in for the asset server's set of report definitions.
package psdi.app.report;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;

public interface ReportSetRemote extends MboSetRemote
{
	public void doNotRunInitForMbo() throws RemoteException;
}
