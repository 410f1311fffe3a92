// Stands in for the web client's system event handler: the events that no control answers (loadapp, render, ...).
package psdi.webclient.system.controller;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.runtime.AppDescriptor;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

public class SystemEventHandler implements EventHandlerInterface
{
    private WebClientSession wcs;

    public void setWebClientSession(WebClientSession wcs)
    {
        this.wcs = wcs;
    }

    public int handleEvent(WebClientEvent event) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
        Method m = getClass().getMethod(event.getType(), WebClientEvent.class);
        int ret = (Integer) m.invoke(this, event);
        event.setStatus(0);
        return ret;
    }

    public int loadapp(WebClientEvent event) throws MXException
    {
        String appName = event.getValueString().toLowerCase();
        AppDescriptor ad = WebClientRuntime.getWebClientRuntime().getAppDescriptor(appName, wcs);
        if (ad == null)
            throw new MXApplicationException("system", "noapp", new Object[] { appName });
        wcs.clearStack();
        AppInstance app = new AppInstance(wcs, ad);
        wcs.pushApp(app);
        app.instantiatedatasrc();
        PageInstance page = app.createPageInstance(wcs, ad.getMainPageOnDemand());
        page.broadcastEvent(new WebClientEvent("instantiatedatasrc", page.getId(), null, wcs));
        page.broadcastEvent(new WebClientEvent("initialize", page.getId(), null, wcs));
        wcs.setCurrentEventHandler(page);
        return 1;
    }

    public int render(WebClientEvent event) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
        AppInstance app = wcs.getCurrentApp();
        List<PageInstance> pages = new ArrayList<PageInstance>(app.getPageStack());
        for (PageInstance page : pages)
        {
            if (app.getPageStack().contains(page))
                page.render();
        }
        app.setRendered(true);
        return 1;
    }

    public int clearqueue(WebClientEvent event)
    {
        wcs.getEventQueue().clear();
        return 1;
    }

    public int showwarnings(WebClientEvent event)
    {
        List<MXException> warnings = wcs.removeWarnings();
        if (warnings != null)
        {
            for (MXException warning : warnings)
                wcs.showMessageBox(event, warning);
        }
        return 1;
    }

    public int gototab(WebClientEvent event)
    {
        wcs.getCurrentApp().setCurrentTab(event.getValueString());
        return 1;
    }

    // Loads the app that the event names, its beans seeing the event's additional event, on the record of the
    // event's unique id.
    public int changeapp(WebClientEvent event) throws MXException, RemoteException
    {
        loadapp(event);
        if (event.getUniqueId() >= 0)
            wcs.getCurrentApp().getAppBean().moveToUniqueId(event.getUniqueId());
        return 1;
    }

    public int changetab(WebClientEvent event)
    {
        return gototab(event);
    }

    // The wizard starts again at the app's first tab.
    public int resetwizard(WebClientEvent event)
    {
        AppInstance app = wcs.getCurrentApp();
        app.setCurrentTab(app.getAppDescriptor().getDefaultTab());
        return 1;
    }

    public int longopcheck(WebClientEvent event)
    {
        wcs.setLongOpChecked(true);
        if (wcs.hasLongOpCompleted())
        {
            wcs.finishLongOpEvent();
            wcs.longOpCleanup();
        }
        else
        {
            event.cancelRender();
        }
        return 1;
    }
}
