// Stands in for the asset server's remote interface of a work order.
package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.StatefulMboRemote;
import psdi.util.MXException;

public interface WORemote extends StatefulMboRemote
{
	public boolean isWOInEditHist() throws MXException, RemoteException;

	public void clearSkipCopyFields() throws MXException, RemoteException;
}
