// Stands in for the asset server's event topics (e.g. maximo.<object>.delete) and their listeners.
package psdi.server.event;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import psdi.util.MXException;

public class EventTopicTree
{
	private Map<String, List<EventListener>> listeners = new HashMap<>();

	public synchronized void register(String topic, EventListener listener)
	{
		listeners.computeIfAbsent(topic.toLowerCase(), k -> new ArrayList<>()).add(listener);
	}

	public void eventAction(String topic, Object event) throws MXException, RemoteException
	{
		List<EventListener> list;
		synchronized (this)
		{
			list = new ArrayList<>(listeners.getOrDefault(topic.toLowerCase(), new ArrayList<>()));
		}
		for (EventListener l : list)
			l.eventAction(topic, event);
	}
}
