// Stands in for the asset server's iterator over the records of a set.
package psdi.iface.mos;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class MboIterator
{
	private MboSetRemote mboSet;
	private int index = 0;

	public MboIterator(MboSetRemote mboSet)
	{
		this.mboSet = mboSet;
	}

	// The next record, or null after the last.
	public MboRemote next() throws MXException, RemoteException
	{
		return mboSet.getMbo(index++);
	}

	public void close() throws MXException, RemoteException
	{
		mboSet.close();
	}
}
