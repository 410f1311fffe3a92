// Stands in for the asset server's set of saved queries (QUERY).
package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class QuerySet extends MboSet implements QuerySetRemote
{
	public QuerySet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new Query(ms);
	}

	// Makes the user's own default query current, if there is one.
	void positionOnDefault(String userName) throws MXException, RemoteException
	{
		MboRemote q;
		for (int i = 0; (q = getMbo(i)) != null; i++)
		{
			if (q.getBoolean("DEFAULT") && q.getString("OWNER").equalsIgnoreCase(userName))
			{
				moveTo(i);
				return;
			}
		}
	}
}
