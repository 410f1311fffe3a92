// Stands in for the asset server's classification record.
package psdi.app.assetcatalog;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class ClassStructure extends Mbo implements ClassStructureRemote
{
	public ClassStructure(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	public String genClassstructureDesc() throws MXException, RemoteException
	{
		return getString("description");
	}
}
