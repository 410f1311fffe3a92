// Stands in for the web client's dialog page: OK, cancel and close.
package psdi.webclient.controls;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.PageInstance;

public class Dialog extends PageInstance
{
    public int dialogok()
    {
        try
        {
            if (wcs.handleDialogOK(false))
                getAppInstance().popPage(this);
        }
        catch (RemoteException e)
        {
            wcs.showMessageBox(wcs.getCurrentEvent(), e);
        }
        return 1;
    }

    // Cancel runs the dialog bean's cancel, then closes the page.
    public int dialogcancel() throws MXException, RemoteException
    {
        DataBean bean = getDataBean();
        if (bean != null)
            bean.cancelDialog();
        getAppInstance().popPage(this);
        return 1;
    }

    public int dialogclose()
    {
        getAppInstance().popPage(this);
        return 1;
    }

    // OK that runs the dialog's method as a long operation
    public int dolongop()
    {
        // Runs at once here, not in the background as the web client does.
        return dialogok();
    }
}
