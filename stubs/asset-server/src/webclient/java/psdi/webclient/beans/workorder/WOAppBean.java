// Stands in for the asset server's work-order application bean.
package psdi.webclient.beans.workorder;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.beans.AppBean;

public class WOAppBean extends AppBean
{
    public int EDITHIST() throws MXException, RemoteException
    {
        return EVENT_HANDLED;
    }
}
