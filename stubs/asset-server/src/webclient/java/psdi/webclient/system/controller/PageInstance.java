// Stands in for the web client's page (the application page or a dialog) with the index of its controls.
package psdi.webclient.system.controller;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

public class PageInstance extends DatasrcInstance
{
    private Map<String, ControlInstance> controls = new HashMap<String, ControlInstance>();
    private Map<String, Object> dialogDataStores;

    public void setup(WebClientSession wcs, Element element, BaseInstance parent)
    {
        super.setup(wcs, element, parent);
        controls.put(id, this);
        addChildren(element, this);
    }

    private void addChildren(Element element, ControlInstance parentControl)
    {
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            if (node instanceof Element)
                createControlInstance((Element) node, parentControl);
        }
    }

    public ControlInstance createControlInstance(Element element, ControlInstance parentControl)
    {
        ControlInstance control = (ControlInstance) WebClientRuntime.getWebClientRuntime().newControl(element.getTagName());
        control.setup(wcs, element, parentControl);
        parentControl.getChildren().add(control);
        controls.put(control.getId(), control);
        addChildren(element, control);
        return control;
    }

    public ControlInstance createRuntimeControlInstance(String controlId, String controlType, ControlInstance parentControl)
    {
        Element el = element.getOwnerDocument().createElement(controlType);
        el.setAttribute("id", controlId);
        return createControlInstance(el, parentControl);
    }

    public AppInstance getAppInstance()
    {
        return (AppInstance) parent;
    }

    public ControlInstance getControlInstance(String controlId)
    {
        return controls.get(controlId);
    }

    public ComponentInstance getComponentInstance(String componentId)
    {
        ControlInstance control = controls.get(componentId);
        return control == null ? null : control.component;
    }

    public void stopFocus()
    {
        remove("currentfocusid");
    }

    public void focusOnLast()
    {
        Object last = get("currentfocusid");
        if (last != null)
            put("changedcomponentid", last);
    }

    public void setDialogDataStores(Map<String, Object> dialogDataStores)
    {
        this.dialogDataStores = dialogDataStores;
    }
}
