// Stands in for the asset server's specification record of an item.
package psdi.app.item;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class ItemSpec extends Mbo implements ItemSpecRemote
{
	public ItemSpec(MboSet ms) throws RemoteException
	{
		super(ms);
	}
}
