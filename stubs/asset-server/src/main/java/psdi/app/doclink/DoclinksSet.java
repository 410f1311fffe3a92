// Stands in for the asset server's set of attachments (DOCLINKS) of a record.
package psdi.app.doclink;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class DoclinksSet extends MboSet implements DoclinksSetRemote
{
	public DoclinksSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	// An attachment belongs to the record that owns its set: that record's object and unique id.
	protected void takeOwnerKeys(Mbo m) throws MXException, RemoteException
	{
		if (getOwner() == null)
			return;
		m.setValue("ownertable", getOwner().getName(), 11L);
		m.setValue("ownerid", getOwner().getUniqueIDValue(), 11L);
	}

	// Takes the attachments not yet saved out of this set.
	public Vector<MboRemote> saveNewMbos() throws MXException, RemoteException
	{
		Vector<MboRemote> v = new Vector<>();
		MboRemote m;
		for (int i = 0; (m = getMbo(i)) != null; i++)
			if (m.toBeAdded())
				v.add(m);
		for (MboRemote n : v)
			remove(n);
		return v;
	}

	// Puts the kept attachments into the target set again, as new ones.
	public void replaceNewMbos(Vector<MboRemote> newMbos, MboSetRemote target) throws MXException, RemoteException
	{
		for (MboRemote n : newMbos)
			if (!n.toBeDeleted())
				n.copy(target);
	}
}
