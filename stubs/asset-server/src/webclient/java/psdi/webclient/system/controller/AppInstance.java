// Stands in for the web client's application instance: its presentation, page stack and data beans.
package psdi.webclient.system.controller;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.w3c.dom.Element;

import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.runtime.AppDescriptor;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

public class AppInstance extends DatasrcInstance
{
    private AppDescriptor appDescriptor;
    private Stack<PageInstance> pageStack = new Stack<PageInstance>();
    private Map<String, DataBean> dataBeans = new HashMap<String, DataBean>();
    private boolean rendered;
    private String currentTab;
    private String redirectURL;
    private BoundComponentInstance boundComponent;

    public AppInstance(WebClientSession wcs, AppDescriptor appDescriptor)
    {
        this.appDescriptor = appDescriptor;
        setup(wcs, appDescriptor.getPresentationElement(), null);
        currentTab = appDescriptor.getDefaultTab();
    }

    public AppInstance getAppInstance()
    {
        return this;
    }

    public AppDescriptor getAppDescriptor()
    {
        return appDescriptor;
    }

    public PageInstance createPageInstance(WebClientSession session, Element pageElement)
    {
        PageInstance page = (PageInstance) WebClientRuntime.getWebClientRuntime().newControl(pageElement.getTagName());
        page.setup(session, pageElement, this);
        pushPage(page);
        return page;
    }

    public void pushPage(PageInstance page)
    {
        pageStack.push(page);
    }

    public Stack<PageInstance> getPageStack()
    {
        return pageStack;
    }

    public PageInstance getApplicationPage()
    {
        return pageStack.isEmpty() ? null : pageStack.get(0);
    }

    public PageInstance getCurrentPage()
    {
        return pageStack.isEmpty() ? null : pageStack.peek();
    }

    public String getCurrentPageId()
    {
        PageInstance page = getCurrentPage();
        return page == null ? "" : page.getId();
    }

    public void popPage()
    {
        if (pageStack.size() > 1)
            pageStack.pop();
    }

    public void popPage(PageInstance page)
    {
        popPage(page, false);
    }

    public void popPage(PageInstance page, boolean force)
    {
        if (page == null)
            page = getCurrentPage();
        if (page != null && (force || pageStack.size() > 1) && pageStack.remove(page))
            page.put("popped", "true");
    }

    public void putDataBean(String dataSrc, DataBean bean)
    {
        dataBeans.put(dataSrc.toUpperCase(), bean);
    }

    public DataBean getDataBean(String dataSrc)
    {
        if (dataSrc == null || dataSrc.length() == 0 || dataSrc.equalsIgnoreCase("MAINRECORD"))
            return getAppBean();
        DataBean bean = dataBeans.get(dataSrc.toUpperCase());
        if (bean == null)
        {
            for (PageInstance page : pageStack)
            {
                ControlInstance control = page.getControlInstance(dataSrc);
                if (control instanceof DatasrcInstance && ((DatasrcInstance) control).ownsDataSource())
                    return ((DatasrcInstance) control).getDataBean();
            }
        }
        return bean;
    }

    public DataBean getDataBean()
    {
        return getAppBean();
    }

    public DataBean getAppBean()
    {
        if (dataBean == null && ownsDataSource())
            instantiatedatasrc();
        return dataBean;
    }

    public DataBean getResultsBean()
    {
        return dataBeans.get("RESULTS_SHOWLIST");
    }

    public String getApp()
    {
        return getId().toUpperCase();
    }

    // The app's own events are handled by the app instance itself.
    public ControlInstance getAppHandler()
    {
        return this;
    }

    // The signed-in user may save in this app when a group grants its SAVE option.
    public boolean hasSaveAccess()
    {
        try
        {
            return wcs.getMXSession().getProfile().getAppOptions(getApp()).contains("SAVE");
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public BoundComponentInstance getBoundComponent()
    {
        return boundComponent;
    }

    public String getOrigId(String controlId)
    {
        return controlId;
    }

    public Map<String, String> isSigOptionCheck(WebClientEvent event)
    {
        return null;
    }

    public boolean onListTab()
    {
        return "list".equals(currentTab);
    }

    public void setCurrentTab(String tab)
    {
        currentTab = tab;
    }

    public boolean isRendered()
    {
        return rendered;
    }

    public void setRendered(boolean rendered)
    {
        this.rendered = rendered;
    }

    public boolean isMobile()
    {
        return Boolean.parseBoolean(getProperty("ismobile"));
    }

    public String getSkin()
    {
        return getProperty("skin");
    }

    public void setRedirectURL(String url)
    {
        redirectURL = url;
    }

    public void openURL(String url, boolean newWindow)
    {
        put("openurl", url);
        put("openurlnewwindow", Boolean.toString(newWindow));
    }

    public HashMap<String, PageInstance> getDesignerDialogList()
    {
        return null;
    }

    public void clearStoredPageBeans()
    {
    }

    public void close()
    {
        for (DataBean bean : dataBeans.values())
            bean.close();
        dataBeans.clear();
        pageStack.clear();
    }
}
