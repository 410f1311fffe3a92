// Stands in for the web client's application bean: the data bean of an application's main records.
package psdi.webclient.system.beans;

import java.rmi.RemoteException;

import psdi.util.MXException;

public class AppBean extends DataBean
{
    public int SAVE() throws MXException, RemoteException
    {
        getMboSet().save();
        return EVENT_HANDLED;
    }
}
