// Stands in for the asset server's listener of the events of a topic.
package psdi.server.event;

import java.rmi.RemoteException;

import psdi.util.MXException;

public interface EventListener
{
	public void eventAction(String topic, Object event) throws MXException, RemoteException;
}
