// Stands in for the web client's base of controls and components: id, type, parent, properties and values.
package psdi.webclient.system.controller;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import psdi.webclient.system.session.WebClientSession;

public class BaseInstance
{
    protected WebClientSession wcs;
    protected Element element;
    protected BaseInstance parent;
    protected String id;
    protected String type;
    private Map<String, String> properties = new HashMap<String, String>();
    private Map<String, Object> values = new HashMap<String, Object>();

    protected void setup(WebClientSession wcs, Element element, BaseInstance parent)
    {
        this.wcs = wcs;
        this.element = element;
        this.parent = parent;
        if (element != null)
        {
            type = element.getTagName();
            id = element.getAttribute("id");
            NamedNodeMap attrs = element.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++)
                properties.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        }
    }

    public WebClientSession getWebClientSession()
    {
        return wcs;
    }

    public Element getElement()
    {
        return element;
    }

    public String getId()
    {
        return id;
    }

    public String getType()
    {
        return type;
    }

    public BaseInstance getParentInstance()
    {
        return parent;
    }

    public String getProperty(String name)
    {
        String value = properties.get(name);
        return value == null ? "" : value;
    }

    public void setProperty(String name, String value)
    {
        properties.put(name, value);
    }

    public Object get(String key)
    {
        return values.get(key);
    }

    public void put(String key, Object value)
    {
        values.put(key, value);
    }

    public Object remove(String key)
    {
        return values.remove(key);
    }

    public int handleEvent(WebClientEvent event) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
        Method m = getClass().getMethod(event.getType());
        Object ret = m.invoke(this);
        int status = ret instanceof Integer ? ((Integer) ret).intValue() : 1;
        if (status != 2)
            event.setStatus(0);
        return status;
    }

    public String toString()
    {
        return type + ":" + id;
    }
}
