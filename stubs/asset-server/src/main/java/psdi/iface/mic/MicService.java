// Stands in for the asset server's integration service: it hands out the object-structure dictionary.
package psdi.iface.mic;

import psdi.iface.mos.ObjectStructureCache;

public class MicService
{
	public ObjectStructureCache getIntegrationDD()
	{
		return ObjectStructureCache.getInstance();
	}
}
