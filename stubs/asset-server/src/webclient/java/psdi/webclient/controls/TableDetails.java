// Stands in for the web client's table-details control: the fields of a table's current row.
package psdi.webclient.controls;

import psdi.webclient.system.controller.ControlInstance;

public class TableDetails extends ControlInstance
{
}
