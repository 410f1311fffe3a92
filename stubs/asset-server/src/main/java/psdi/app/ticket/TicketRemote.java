// Stands in for the asset server's ticket record interface.
package psdi.app.ticket;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface TicketRemote extends MboRemote
{
	public boolean isTicketInEditHist() throws MXException, RemoteException;
}
