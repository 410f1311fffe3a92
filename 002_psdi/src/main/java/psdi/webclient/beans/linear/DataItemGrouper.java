package psdi.webclient.beans.linear;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Gives the item that a row belongs to.
 */
public interface DataItemGrouper {

	/**
	 * Called with a row's id and the row. The returned item is the one that row belongs to.
	 */
	DataItem getItem(String id, MboRemote mbo) throws MXException, RemoteException;
}
