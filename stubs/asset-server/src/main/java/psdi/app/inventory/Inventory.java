// Stands in for the asset server's inventory record: an item in a storeroom, perhaps on consignment.
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class Inventory extends Mbo implements InventoryRemote
{
	public Inventory(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	// The consignment vendor and invoice code are editable only for an item on consignment.
	public void setEditabilityFlags() throws MXException, RemoteException
	{
		setFieldFlag(new String[] { "CONSVENDOR", "CONSINVOICECODE" }, MboConstants.READONLY, !getBoolean("CONSIGNMENT"));
	}
}
