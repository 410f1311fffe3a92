// Stands in for the asset server's work-order record.
package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMbo;
import psdi.util.MXException;

public class WO extends StatefulMbo implements WORemote
{
	public WO(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	public MboSetRemote getParents() throws MXException, RemoteException
	{
		return getMboSet("PARENT");
	}

	/**
	 * Always false in this stub, so no work order is treated as in edit history.
	 */
	public boolean isWOInEditHist()
	{
		return false;
	}

	// The stand-in's work order skips no fields when it is copied: there is no list to clear.
	public void clearSkipCopyFields()
	{
	}
}
