// Stands in for the web client's table control: rows of its data source with a focused row.
package psdi.webclient.controls;

import psdi.webclient.system.controller.ControlInstance;

public class Table extends ControlInstance
{
    public void forceFocusRow(String row)
    {
        if (row != null)
            getDataBean().setCurrentRow(Integer.parseInt(row));
    }
}
