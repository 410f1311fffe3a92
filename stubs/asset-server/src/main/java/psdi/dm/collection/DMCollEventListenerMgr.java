// Stands in for the asset server's data-migration collection listeners: the objects of each object structure.
package psdi.dm.collection;

import psdi.dm.changetracking.DMEventListenerMgr;

public class DMCollEventListenerMgr extends DMEventListenerMgr
{
	public DMCollEventListenerMgr(String name)
	{
		super(name);
	}
}
