// Stands in for the web client's interface of the session's system event handler.
package psdi.webclient.system.controller;

import java.lang.reflect.InvocationTargetException;

import psdi.util.MXException;
import psdi.webclient.system.session.WebClientSession;

public interface EventHandlerInterface
{
    public int handleEvent(WebClientEvent event) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, MXException;

    public void setWebClientSession(WebClientSession wcs);
}
