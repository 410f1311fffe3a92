// Stands in for the asset server's remote interface of a labor record.
package psdi.app.labor;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface LaborRemote extends MboRemote
{
	public void checkCalendarAndShift() throws MXException, RemoteException;
}
