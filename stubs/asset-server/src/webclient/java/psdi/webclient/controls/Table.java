// Stands in for the web client's table control: rows of its data source with a focused row and select boxes.
package psdi.webclient.controls;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.DatasrcInstance;

public class Table extends DatasrcInstance
{
    public int getOldCurrentRow()
    {
        return getDataBean().getCurrentRow();
    }

    // The table's body: its tablebody child, else the table itself.
    public ControlInstance getBody()
    {
        for (ControlInstance child : children)
            if ("tablebody".equals(child.getType()))
                return child;
        return this;
    }

    // A row's select box: the row of the bean's set is selected, or unselected when it was.
    public int toggleselectrow() throws MXException, RemoteException
    {
        MboRemote mbo = getDataBean().getMbo(wcs.getCurrentEvent().getRow());
        if (mbo.isSelected())
            mbo.unselect();
        else
            mbo.select();
        return 1;
    }

    public void forceFocusRow(String row)
    {
        try
        {
            if (row != null)
                getDataBean().setCurrentRow(Integer.parseInt(row));
        }
        catch (MXException | RemoteException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
