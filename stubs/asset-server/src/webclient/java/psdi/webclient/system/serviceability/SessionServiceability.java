// Stands in for the web client's per-session serviceability: a logger and the record of who handled each event.
package psdi.webclient.system.serviceability;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.LoggingUtils;
import psdi.webclient.system.session.WebClientSession;

public class SessionServiceability
{
    public final Logger logger = new Logger();
    public final Requests requests = new Requests();
    private WebClientSession wcs;

    public SessionServiceability(WebClientSession wcs)
    {
        this.wcs = wcs;
    }

    public class Logger
    {
        public void log(Level level, Throwable t)
        {
            if (level != Level.INFO)
                LoggingUtils.logConsoleMessages(level == Level.ERROR ? 3 : 2, wcs + ": " + t);
        }
    }

    public class Requests
    {
        private Map<WebClientEvent, List<Object>> handledBy = new LinkedHashMap<WebClientEvent, List<Object>>();
        private Set<WebClientEvent> handling = new HashSet<WebClientEvent>();
        private WebClientEvent requestEvent;

        public void addHandledBy(WebClientEvent event, Object handler)
        {
            handledBy.computeIfAbsent(event, e -> new ArrayList<Object>()).add(handler);
        }

        public void setHandling(WebClientEvent event, boolean isHandling)
        {
            if (event == null)
                return;
            if (isHandling)
                handling.add(event);
            else
                handling.remove(event);
        }

        public void setRequestEvent(WebClientEvent event, boolean isRequestEvent)
        {
            if (isRequestEvent)
            {
                requestEvent = event;
                handledBy.clear();
            }
            else if (requestEvent == event)
            {
                requestEvent = null;
            }
        }
    }
}
