// Stands in for the asset server's set of specification records, which remembers a generated description.
package psdi.app.assetcatalog;

import java.rmi.RemoteException;

import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;

public class SpecificationMboSet extends MboSet
{
	private String descGenerated;

	public SpecificationMboSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	public boolean wasDescGenerated()
	{
		return descGenerated != null;
	}

	public void setDescGenerated(String desc)
	{
		descGenerated = desc;
	}
}
