// Stands in for the asset server's cache of resources kept between requests.
package com.ibm.tivoli.oslc.util.timedresource;

import java.util.HashMap;
import java.util.Map;

public class TimedResourceCache
{
	private Map<String, Object> resources = new HashMap<>();

	public synchronized void releaseResource(String id)
	{
		resources.remove(id);
	}
}
