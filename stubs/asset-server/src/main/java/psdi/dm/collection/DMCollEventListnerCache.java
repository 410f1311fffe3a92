// Stands in for the asset server's holder of the data-migration collection listener cache.
package psdi.dm.collection;

import psdi.server.MaximoCache;

public class DMCollEventListnerCache
{
	private static DMCollEventListnerCache instance = new DMCollEventListnerCache();
	private DMCollEventListenerMgr cache = new DMCollEventListenerMgr("DMCOLLEVENTLISTENER");

	public static DMCollEventListnerCache getInstance()
	{
		return instance;
	}

	public MaximoCache getCache()
	{
		return cache;
	}
}
