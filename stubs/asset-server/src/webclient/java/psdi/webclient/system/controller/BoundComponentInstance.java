// Stands in for the web client's component bound to an attribute: its control's input mode tells a query or defaults field.
package psdi.webclient.system.controller;

public class BoundComponentInstance extends ComponentInstance
{
    public BoundComponentInstance(ControlInstance control)
    {
        super(control);
    }

    public boolean isQuery()
    {
        return "query".equalsIgnoreCase(getControl().getProperty("inputmode"));
    }

    public boolean isDefault()
    {
        return "defaults".equalsIgnoreCase(getControl().getProperty("inputmode"));
    }
}
