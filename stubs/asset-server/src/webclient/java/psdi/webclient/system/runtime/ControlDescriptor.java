// Stands in for the web client's descriptor of a control type: its class, properties, components and bindings.
package psdi.webclient.system.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import psdi.webclient.system.controller.Property;

public class ControlDescriptor
{
    private static int generatedIds;

    private String name;
    private Element element;
    private Map<String, Property> properties = new HashMap<String, Property>();
    private List<ComponentDescriptor> components = new ArrayList<ComponentDescriptor>();
    private List<BindingDefinition> bindList;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Element getElement()
    {
        return element;
    }

    public void setElement(Element element)
    {
        this.element = element;
    }

    public void loadProperties(Element el)
    {
        NodeList props = el.getElementsByTagName("property");
        for (int i = 0; i < props.getLength(); i++)
        {
            Element p = (Element) props.item(i);
            properties.put(p.getAttribute("name"), new Property(p.getAttribute("name"), p.getAttribute("default"), p.hasAttribute("flags") ? Long.parseLong(p.getAttribute("flags")) : 0L));
        }
        NodeList comps = el.getElementsByTagName("component");
        for (int i = 0; i < comps.getLength(); i++)
            components.add(new ComponentDescriptor((Element) comps.item(i)));
        NodeList binds = el.getElementsByTagName("bind");
        for (int i = 0; i < binds.getLength(); i++)
        {
            if (bindList == null)
                bindList = new ArrayList<BindingDefinition>();
            Element b = (Element) binds.item(i);
            bindList.add(new BindingDefinition(b.getAttribute("dataattribute"), b.getAttribute("inputmode")));
        }
    }

    public Map<String, Property> getProperties()
    {
        return properties;
    }

    public String getProperty(String propertyName)
    {
        Property p = properties.get(propertyName);
        return p == null ? null : p.getDefaultValue();
    }

    public List<ComponentDescriptor> getComponents()
    {
        return components;
    }

    public List<BindingDefinition> getBindList()
    {
        return bindList;
    }

    public void initialize(Element controlElement)
    {
        if (!controlElement.hasAttribute("id"))
        {
            synchronized (ControlDescriptor.class)
            {
                controlElement.setAttribute("id", controlElement.getTagName() + "_" + (++generatedIds));
            }
        }
    }
}
