// Stands in for the asset server's holder of the data-migration change-tracking listener cache.
package psdi.dm.changetracking;

import psdi.server.MaximoCache;

public class DMEventListenerCache
{
	private static DMEventListenerCache instance = new DMEventListenerCache();
	private DMEventListenerMgr cache = new DMEventListenerMgr("DMEVENTLISTENER");

	public static DMEventListenerCache getInstance()
	{
		return instance;
	}

	public MaximoCache getCache()
	{
		return cache;
	}
}
