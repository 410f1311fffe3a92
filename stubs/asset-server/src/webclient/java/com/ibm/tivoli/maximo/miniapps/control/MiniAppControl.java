// Stands in for the web client's mini-app control: events pushed to the client wait on the app for its next request.
package com.ibm.tivoli.maximo.miniapps.control;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

public class MiniAppControl
{
    @SuppressWarnings("unchecked")
    public static void pushClientEvent(WebClientSession wcs, String targetId, String event, String data) throws IOException
    {
        AppInstance app = wcs.getCurrentApp();
        List<String[]> events = (List<String[]>) app.get("miniapp.clientevents");
        if (events == null)
        {
            events = new ArrayList<String[]>();
            app.put("miniapp.clientevents", events);
        }
        events.add(new String[] { targetId, event, data });
    }
}
