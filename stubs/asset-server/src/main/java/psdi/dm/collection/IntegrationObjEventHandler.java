// Stands in for the asset server's handler of a deleted object structure: drops it from the structure and listener caches.
package psdi.dm.collection;

import java.rmi.RemoteException;

import psdi.dm.changetracking.DMEventListenerCache;
import psdi.dm.changetracking.DMEventListenerMgr;
import psdi.iface.mos.ObjectStructureCache;
import psdi.mbo.MboRemote;
import psdi.server.event.EventListener;
import psdi.util.MXException;

public class IntegrationObjEventHandler implements EventListener
{
	public void eventAction(String topic, Object event) throws MXException, RemoteException
	{
		String name = ((MboRemote) event).getString("INTOBJECTNAME");
		((DMEventListenerMgr) DMEventListenerCache.getInstance().getCache()).remove(name);
		ObjectStructureCache.getInstance().remove(name);
		((DMEventListenerMgr) DMCollEventListnerCache.getInstance().getCache()).remove(name);
	}
}
