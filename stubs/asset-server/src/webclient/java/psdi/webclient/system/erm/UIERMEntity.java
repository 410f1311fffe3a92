// Stands in for the web client's entity of the presentation's data model: a data source, its attributes and children.
package psdi.webclient.system.erm;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

import psdi.common.erm.ERMAttribute;

public class UIERMEntity
{
    private String name;
    private String creatingControlId;
    private String mboName;
    private Map<String, ERMAttribute> attributes = new LinkedHashMap<String, ERMAttribute>();
    private Map<String, UIERMEntity> children = new LinkedHashMap<String, UIERMEntity>();
    private Map<String, UIERMAttribute> condUISigOptions = new LinkedHashMap<String, UIERMAttribute>();

    public UIERMEntity()
    {
    }

    public UIERMEntity(Element element)
    {
        name = element.getAttribute("id");
        setCreatingControl(element);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getCreatingControlId()
    {
        return creatingControlId;
    }

    public void setCreatingControl(Element element)
    {
        creatingControlId = element.getAttribute("id");
        if (element.getAttribute("mboname").length() > 0)
            mboName = element.getAttribute("mboname");
    }

    public void addChildEntity(String childName, UIERMEntity child)
    {
        children.put(childName, child);
    }

    public Map<String, UIERMEntity> getChildEntities()
    {
        return children;
    }

    public void addAttribute(ERMAttribute attribute)
    {
        attributes.put(attribute.getName(), attribute);
    }

    public ERMAttribute getAttribute(String attributeName)
    {
        return attributes.get(attributeName);
    }

    public Collection<ERMAttribute> getAttributes()
    {
        return attributes.values();
    }

    public void addCondUISigOption(String sigOption, UIERMAttribute attribute)
    {
        condUISigOptions.put(sigOption, attribute);
    }
}
