package psdi.webclient.beans.workman;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.webclient.system.beans.DataBean;

/**
 * Base of the work manager's list beans: they refresh through the work list's app bean.
 */
public class AMBaseBean extends DataBean
{
	public int resetLaborList() throws MXException, RemoteException
	{
		// Both resets cast the app bean to WorkmanAppBean. Any other app bean makes them throw
		// ClassCastException.
		return ((WorkmanAppBean) app.getAppBean()).resetLaborList();
	}

	public int resetWorkAndLaborLists() throws MXException, RemoteException
	{
		return ((WorkmanAppBean) app.getAppBean()).resetWorkAndLaborLists();
	}

	/**
	 * Clears the selection of every row of the list.
	 */
	public void unselectAll() throws MXException
	{
		try
		{
			MboRemote mbo;
			// Walks the rows by index until getMbo returns null.
			for (int i = 0; (mbo = getMboSet().getMbo(i)) != null; i++)
				mbo.unselect();
		}
		catch (RemoteException e)
		{
			// A remote failure is rethrown as MXSystemException, so callers deal only with
			// MXException.
			throw new MXSystemException("system", "remote", e);
		}
	}
}
