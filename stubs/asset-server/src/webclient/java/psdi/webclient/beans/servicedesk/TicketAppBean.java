// Stands in for the asset server's service-desk ticket application bean.
package psdi.webclient.beans.servicedesk;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.beans.AppBean;

public class TicketAppBean extends AppBean
{
    public int EDITHIST() throws MXException, RemoteException
    {
        return EVENT_HANDLED;
    }
}
