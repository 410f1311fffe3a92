// Stands in for the asset server's named caches of resources kept between requests.
package com.ibm.tivoli.oslc.util.timedresource;

import java.util.HashMap;
import java.util.Map;

public class TimedResourceCacheFactory
{
	private static Map<String, TimedResourceCache> caches = new HashMap<>();

	public static synchronized TimedResourceCache getCache(String name)
	{
		return caches.computeIfAbsent(name, k -> new TimedResourceCache());
	}
}
