// Stands in for the web client's queue of events waiting to be handled.
package psdi.webclient.system.controller;

import java.util.LinkedList;

public class EventQueue
{
    private final LinkedList<WebClientEvent> events = new LinkedList<WebClientEvent>();

    public void push(WebClientEvent event)
    {
        events.addLast(event);
    }

    public WebClientEvent pop()
    {
        return events.pollFirst();
    }

    public boolean hasMoreEvents()
    {
        return !events.isEmpty();
    }

    public void clear()
    {
        events.clear();
    }
}
