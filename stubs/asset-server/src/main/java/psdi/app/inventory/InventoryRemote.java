// Stands in for the asset server's remote interface of an inventory record.
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface InventoryRemote extends MboRemote
{
	public void setEditabilityFlags() throws MXException, RemoteException;
}
