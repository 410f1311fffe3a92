// Stands in for the web client's lookup bean: the chosen row goes back to the bean of the field that opened the lookup.
package psdi.webclient.system.beans;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class LookupBean extends DataBean
{
    // A click on a row returns its record to the field's bean, then closes the lookup.
    public int selectrecord() throws MXException, RemoteException
    {
        super.selectrecord();
        app.getDataBean(creatingEvent.getSourceControlInstance().getDataSource()).returnLookupValue(getMbo());
        Utility.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, sessionContext));
        return EVENT_HANDLED;
    }
}
