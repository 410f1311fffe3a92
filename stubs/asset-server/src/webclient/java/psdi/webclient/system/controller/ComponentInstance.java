// Stands in for the web client's component: the part of a control that the browser shows.
package psdi.webclient.system.controller;

public class ComponentInstance extends BaseInstance
{
    public ComponentInstance(ControlInstance control)
    {
        setup(control.getWebClientSession(), control.getElement(), control);
    }

    public ControlInstance getControl()
    {
        return (ControlInstance) parent;
    }

    public PageInstance getPage()
    {
        return getControl().getPage();
    }

    public boolean isOnTableRow()
    {
        return getControl().isOnTableRow();
    }

    public int setFocus()
    {
        getPage().put("currentfocusid", id);
        return 1;
    }
}
