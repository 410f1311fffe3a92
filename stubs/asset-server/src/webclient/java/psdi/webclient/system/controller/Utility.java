// Stands in for the web client's controller helpers that beans call: beans by id, message boxes and events.
package psdi.webclient.system.controller;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class Utility
{
    public static DataBean getDataBean(SessionContext sc, String beanId)
    {
        return sc.getCurrentApp().getDataBean(beanId);
    }

    public static DataBean getDataSource(SessionContext sc, ControlInstance control)
    {
        return control.getDataBean();
    }

    public static void showMessageBox(WebClientEvent event, MXException e)
    {
        event.getWebClientSession().showMessageBox(event, e);
    }

    public static void showMessageBox(WebClientEvent event, RemoteException e)
    {
        event.getWebClientSession().showMessageBox(event, e);
    }

    public static void showMessageBox(WebClientEvent event, String group, String key, Object[] params)
    {
        event.getWebClientSession().showMessageBox(event, group, key, params);
    }

    public static int sendEvent(WebClientEvent event)
    {
        return event.getWebClientSession().handleEvent(event);
    }
}
