// Stands in for the web client's control: an element of a page with its child controls and component.
package psdi.webclient.system.controller;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import psdi.util.MXException;
import psdi.webclient.controls.Table;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.session.WebClientSession;

public class ControlInstance extends BaseInstance implements ControlHandler
{
    protected List<ControlInstance> children = new ArrayList<ControlInstance>();
    protected ComponentInstance component;
    private boolean needsRender = true;

    public void setup(WebClientSession wcs, Element element, BaseInstance parent)
    {
        super.setup(wcs, element, parent);
        component = new ComponentInstance(this);
    }

    public List<ControlInstance> getChildren()
    {
        return children;
    }

    public PageInstance getPage()
    {
        BaseInstance b = this;
        while (b != null && !(b instanceof PageInstance))
            b = b.getParentInstance();
        return (PageInstance) b;
    }

    public ComponentInstance getComponent(String componentId)
    {
        return getPage().getComponentInstance(componentId);
    }

    public String getProperty(String name)
    {
        return name.equals("datasrc") ? getDataSource() : super.getProperty(name);
    }

    public ControlHandler.Properties getProperties()
    {
        return this::getProperty;
    }

    public String getDataSource()
    {
        String dataSrc = super.getProperty("datasrc");
        if (dataSrc.length() == 0 && parent instanceof ControlInstance)
            return ((ControlInstance) parent).getDataSource();
        return dataSrc;
    }

    public DataBean getDataBean()
    {
        AppInstance app = wcs.getCurrentApp();
        return app == null ? null : app.getDataBean(getDataSource());
    }

    public String getRowNum()
    {
        return (String) get("rownum");
    }

    public boolean isOnTableRow()
    {
        return getTableControl() != null;
    }

    public Table getTableControl()
    {
        BaseInstance b = parent;
        while (b != null && !(b instanceof Table))
            b = b.getParentInstance();
        return (Table) b;
    }

    public int handleEvent(WebClientEvent event) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
        wcs.setCurrentEventHandler(this);
        return super.handleEvent(event);
    }

    public void broadcastEvent(WebClientEvent event)
    {
        try
        {
            super.handleEvent(event);
        }
        catch (NoSuchMethodException e)
        {
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }
        catch (InvocationTargetException e)
        {
            throw new IllegalStateException(e.getTargetException());
        }
        for (ControlInstance child : new ArrayList<ControlInstance>(children))
            child.broadcastEvent(event);
    }

    // A value typed into the control: its attribute on the bean's current record, or on the table row that the
    // event names, through the record's field classes.
    public int setvalue() throws MXException, RemoteException
    {
        WebClientEvent event = wcs.getCurrentEvent();
        getDataBean().getMbo(event).setValue(getProperty("dataattribute"), event.getValueString());
        return 1;
    }

    public void instantiatedatasrc()
    {
    }

    public void initialize()
    {
    }

    public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
        needsRender = false;
        for (ControlInstance child : new ArrayList<ControlInstance>(children))
            child.render();
        return 1;
    }

    public boolean needsRender()
    {
        return needsRender;
    }

    public void setNeedsRender(boolean needsRender)
    {
        this.needsRender = needsRender;
    }
}
