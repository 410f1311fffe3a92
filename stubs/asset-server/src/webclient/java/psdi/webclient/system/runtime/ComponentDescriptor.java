// Stands in for the web client's descriptor of a component inside a control type.
package psdi.webclient.system.runtime;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ComponentDescriptor
{
    private Element element;
    private List<ComponentDescriptor> children = new ArrayList<ComponentDescriptor>();

    public ComponentDescriptor(Element element)
    {
        this.element = element;
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node n = nodes.item(i);
            if (n instanceof Element && ((Element) n).getTagName().equals("component"))
                children.add(new ComponentDescriptor((Element) n));
        }
    }

    public void initialize(Element controlElement)
    {
        String property = element.getAttribute("property");
        if (property.length() > 0 && !controlElement.hasAttribute(property))
            controlElement.setAttribute(property, element.getAttribute("default"));
    }

    public List<ComponentDescriptor> getChildren()
    {
        return children;
    }
}
