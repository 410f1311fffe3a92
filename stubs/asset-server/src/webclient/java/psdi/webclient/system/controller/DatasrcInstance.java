// Stands in for the web client's control that may own a data source (a bean over a set of records).
package psdi.webclient.system.controller;

import psdi.webclient.system.beans.DataBean;

public class DatasrcInstance extends ControlInstance
{
    protected DataBean dataBean;

    public boolean ownsDataSource()
    {
        return getProperty("mboname").length() > 0 || getProperty("relationship").length() > 0 || getProperty("beanclass").length() > 0;
    }

    public String getDataSource()
    {
        if (ownsDataSource())
            return id;
        return super.getDataSource();
    }

    public DataBean getDataBean()
    {
        if (dataBean == null && ownsDataSource())
            instantiatedatasrc();
        if (dataBean != null)
            return dataBean;
        return ownsDataSource() ? null : super.getDataBean();
    }

    public void instantiatedatasrc()
    {
        if (dataBean != null || !ownsDataSource())
            return;
        String beanClass = getProperty("beanclass");
        if (beanClass.length() == 0)
            beanClass = "psdi.webclient.system.beans.DataBean";
        try
        {
            dataBean = (DataBean) Class.forName(beanClass).getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException("Bean class " + beanClass + " could not be created", e);
        }
        AppInstance app = this instanceof AppInstance ? (AppInstance) this : getPage().getAppInstance();
        dataBean.setupBean(wcs, app, this);
        app.putDataBean(id, dataBean);
    }
}
