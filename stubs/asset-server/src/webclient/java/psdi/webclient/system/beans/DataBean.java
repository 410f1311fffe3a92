// Stands in for the web client's data bean: a data source over a set of records, with a current row.
package psdi.webclient.system.beans;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.DatasrcInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

public class DataBean
{
    public static final int EVENT_STOP_ALL = 0;
    public static final int EVENT_HANDLED = 1;
    public static final int EVENT_CONTINUE = 2;

    protected WebClientSession clientSession;
    protected AppInstance app;
    protected DatasrcInstance creatingControl;
    protected String userWhereClause;
    protected MboSetRemote mboSetRemote;
    protected int currentRow;
    private boolean asyncLock;
    private WebClientEvent lastEventHandled;

    public void setupBean(WebClientSession wcs, AppInstance app, DatasrcInstance creatingControl)
    {
        this.clientSession = wcs;
        this.app = app;
        this.creatingControl = creatingControl;
        if (!WebClientRuntime.isNull(creatingControl.getProperty("whereclause")))
            userWhereClause = creatingControl.getProperty("whereclause");
        try
        {
            initialize();
        }
        catch (MXException e)
        {
            wcs.addWarning(e);
        }
        catch (RemoteException e)
        {
            throw new IllegalStateException(e);
        }
    }

    protected void initialize() throws MXException, RemoteException
    {
    }

    public String getId()
    {
        return creatingControl.getId();
    }

    public MboSetRemote getMboSet() throws MXException, RemoteException
    {
        if (mboSetRemote == null)
        {
            String relationship = creatingControl.getProperty("relationship");
            if (relationship.length() > 0)
            {
                DataBean parentBean = app.getDataBean(creatingControl.getProperty("parentdatasrc"));
                mboSetRemote = parentBean.getMbo().getMboSet(relationship);
            }
            else
            {
                mboSetRemote = clientSession.getMXSession().getMboSet(creatingControl.getProperty("mboname"));
                if (!WebClientRuntime.isNull(userWhereClause))
                    mboSetRemote.setWhere(userWhereClause);
            }
        }
        return mboSetRemote;
    }

    public MboSetRemote getMboSetRemote() throws MXException, RemoteException
    {
        return getMboSet();
    }

    public MboRemote getMbo() throws MXException, RemoteException
    {
        return getMbo(currentRow);
    }

    public MboRemote getMbo(int row) throws MXException, RemoteException
    {
        return getMboSet().getMbo(row);
    }

    public int getCurrentRow()
    {
        return currentRow;
    }

    public void setCurrentRow(int row)
    {
        currentRow = row;
    }

    public MXException[] getWarnings() throws MXException, RemoteException
    {
        return mboSetRemote == null ? null : mboSetRemote.getWarnings();
    }

    public int callMethod(WebClientEvent event) throws MXException, NoSuchMethodException
    {
        Method m = getClass().getMethod(event.getValueString());
        try
        {
            Object ret = m.invoke(this);
            return ret instanceof Integer ? ((Integer) ret).intValue() : EVENT_HANDLED;
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }
        catch (InvocationTargetException e)
        {
            if (e.getTargetException() instanceof MXException)
                throw (MXException) e.getTargetException();
            throw new IllegalStateException(e.getTargetException());
        }
    }

    public void callRemoteMethod(String methodName) throws MXException, RemoteException, NoSuchMethodException
    {
        MboRemote mbo = getMbo();
        if (mbo == null)
            throw new NoSuchMethodException(methodName);
        Method m = mbo.getClass().getMethod(methodName);
        try
        {
            m.invoke(mbo);
        }
        catch (IllegalAccessException e)
        {
            throw new NoSuchMethodException(methodName);
        }
        catch (InvocationTargetException e)
        {
            if (e.getTargetException() instanceof MXException)
                throw (MXException) e.getTargetException();
            throw new RemoteException(methodName, e.getTargetException());
        }
    }

    public void checkForAppError() throws MXException
    {
    }

    public void checkESigAuthenticated(String pageId) throws MXException
    {
    }

    public MXException checkAndDistributeRequiredError(MXException e)
    {
        return e;
    }

    public void setAsyncLock(boolean lock)
    {
        asyncLock = lock;
    }

    public boolean isAsyncLocked()
    {
        return asyncLock;
    }

    public void setLastEventHandled(WebClientEvent event)
    {
        lastEventHandled = event;
    }

    public WebClientEvent getLastEventHandled()
    {
        return lastEventHandled;
    }

    public void close()
    {
        try
        {
            if (mboSetRemote != null)
                mboSetRemote.close();
        }
        catch (Exception e)
        {
        }
        mboSetRemote = null;
    }
}
