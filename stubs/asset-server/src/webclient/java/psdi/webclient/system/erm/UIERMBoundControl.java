// Stands in for the web client's record of a control bound to an attribute: the element, binding, tabs and table.
package psdi.webclient.system.erm;

import java.util.List;

import org.w3c.dom.Element;

import psdi.webclient.system.runtime.BindingDefinition;

public class UIERMBoundControl
{
    private Element control;
    private BindingDefinition definition;
    private List<String> tabs;
    private Element table;

    public UIERMBoundControl(Element control, BindingDefinition definition, List<String> tabs, Element table)
    {
        this.control = control;
        this.definition = definition;
        this.tabs = tabs;
        this.table = table;
    }

    public Element getControl()
    {
        return control;
    }
}
