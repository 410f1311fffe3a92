// Stands in for the web client's data bean: a data source over a set of records, with a current row.
package psdi.webclient.system.beans;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import psdi.app.system.SystemServiceRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueData;
import psdi.util.BitFlag;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.util.MXSystemException;
import psdi.webclient.controls.Dialog;
import psdi.webclient.controls.Table;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.BoundComponentInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.DatasrcInstance;
import psdi.webclient.system.controller.SessionContext;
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
    protected SessionContext sessionContext;
    protected WebClientEvent creatingEvent;
    protected DataBean parent;
    protected String parentRelationship = "";
    protected String appName;
    protected int startrow;
    protected BitFlag tableStateFlags = new BitFlag();
    protected boolean fetchData = true;
    protected boolean hasTableData;
    protected boolean noResultSet;
    private String qbe;
    private boolean qbeExactMatch;
    private BoundComponentInstance returnComponent;
    private List<DataBean> listeners = new ArrayList<DataBean>();
    private boolean asyncLock;
    private WebClientEvent lastEventHandled;

    public void setupBean(WebClientSession wcs, AppInstance app, DatasrcInstance creatingControl)
    {
        this.clientSession = wcs;
        this.app = app;
        this.creatingControl = creatingControl;
        this.sessionContext = wcs.getAdaptorInstance();
        this.creatingEvent = wcs.getCurrentEvent();
        this.appName = app.getApp();
        parentRelationship = creatingControl.getProperty("relationship");
        if (parentRelationship.length() > 0 && creatingControl != app)
        {
            parent = app.getDataBean(creatingControl.getProperty("parentdatasrc"));
            parent.addListener(this);
        }
        if (!WebClientRuntime.isNull(creatingControl.getProperty("whereclause")))
            userWhereClause = creatingControl.getProperty("whereclause");
        try
        {
            // a dialog's records are open before its bean initializes
            if (creatingControl instanceof Dialog)
                getMboSet();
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
            mboSetRemote = getMboSetRemote();
        return mboSetRemote;
    }

    // Opens the bean's set: the relationship's set of the parent bean's current record, else a set of the
    // object with the bean's where clause.
    protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
    {
        if (parentRelationship.length() > 0 && parent != null)
        {
            MboRemote owner = parent.getMbo();
            return owner == null ? null : owner.getMboSet(parentRelationship);
        }
        MboSetRemote set = clientSession.getMXSession().getMboSet(creatingControl.getProperty("mboname"));
        if (!WebClientRuntime.isNull(userWhereClause))
            set.setWhere(userWhereClause);
        return set;
    }

    public MboRemote getMbo() throws MXException, RemoteException
    {
        return getMbo(currentRow);
    }

    public MboRemote getMbo(int row) throws MXException, RemoteException
    {
        return getMboSet().getMbo(row);
    }

    // The record of the table row that the event names, else the current record.
    public MboRemote getMbo(WebClientEvent event) throws MXException, RemoteException
    {
        return event == null || event.getRow() < 0 ? getMbo() : getMbo(event.getRow());
    }

    public int getCurrentRow()
    {
        return currentRow;
    }

    // The set's current record follows the bean's row.
    public void setCurrentRow(int row) throws MXException, RemoteException
    {
        currentRow = row;
        MboSetRemote set = getMboSet();
        if (set != null)
            set.moveTo(row);
    }

    // A click on a table row makes that row current.
    public int selectrecord() throws MXException, RemoteException
    {
        setCurrentRow(clientSession.getCurrentEvent().getRow());
        return EVENT_HANDLED;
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

    /**
     * Empty in this stub, so no action ever waits for an electronic signature; the real bean
     * checks that a signature the option requires has been given before the action goes on.
     */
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

    public MXSession getMXSession()
    {
        return clientSession.getMXSession();
    }

    public DataBean getParent()
    {
        return parent;
    }

    // Reads this bean's records through another relationship of the parent bean from now on.
    public void setParent(DataBean parent, String relationship)
    {
        this.parent = parent;
        this.parentRelationship = relationship;
        mboSetRemote = null;
    }

    public void addListener(DataBean listener)
    {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(DataBean listener)
    {
        listeners.remove(listener);
    }

    // Tells the beans under this one that its records changed: they read their sets again.
    public void fireStructureChangedEvent()
    {
        for (DataBean listener : new ArrayList<DataBean>(listeners))
            listener.structureChangedEvent(this);
    }

    public void fireDataChangedEvent()
    {
        for (DataBean listener : new ArrayList<DataBean>(listeners))
            listener.dataChangedEvent(this);
    }

    public void structureChangedEvent(DataBean speaker)
    {
        mboSetRemote = null;
        currentRow = 0;
        fireStructureChangedEvent();
    }

    public void dataChangedEvent(DataBean speaker)
    {
        structureChangedEvent(speaker);
    }

    // Marks the bean's control to be rendered again.
    public void refreshTable()
    {
        creatingControl.setNeedsRender(true);
    }

    public boolean boundToTable()
    {
        return creatingControl instanceof Table;
    }

    // Reads the records again.
    public void reset() throws MXException
    {
        try
        {
            if (mboSetRemote != null)
                mboSetRemote.reset();
        }
        catch (RemoteException e)
        {
            throw new MXSystemException("system", "remote", e);
        }
        fireStructureChangedEvent();
    }

    public int count() throws MXException, RemoteException
    {
        return getMboSet().count();
    }

    public boolean isEmpty() throws MXException, RemoteException
    {
        return getMboSet() == null || getMboSet().isEmpty();
    }

    public void setOrderBy(String orderBy) throws MXException, RemoteException
    {
        getMboSet().setOrderBy(orderBy);
    }

    public void setUserWhere(String where) throws MXException, RemoteException
    {
        userWhereClause = where;
        getMboSet().setWhere(where);
    }

    public void setQbe(String attribute, String value) throws MXException, RemoteException
    {
        getMboSet().setQbe(attribute, value);
    }

    // The quick find: a value that the bean's key attribute (its control's keyattribute) must hold, or
    // contain unless an exact match is asked for.
    public void setQbe(String value) throws MXException, RemoteException
    {
        qbe = value;
        String v = WebClientRuntime.isNull(value) ? "" : (qbeExactMatch ? "=" + value : value);
        getMboSet().setQbe(creatingControl.getProperty("keyattribute"), v);
    }

    public String getQbe()
    {
        return qbe;
    }

    public void setQbeExactMatch(boolean exact)
    {
        qbeExactMatch = exact;
    }

    public void resetQbe() throws MXException, RemoteException
    {
        qbe = null;
        getMboSet().resetQbe();
    }

    public String getString(String attribute) throws MXException, RemoteException
    {
        MboRemote mbo = getMbo();
        return mbo == null ? "" : mbo.getString(attribute);
    }

    public void setValue(String attribute, String value) throws MXException, RemoteException
    {
        getMbo().setValue(attribute, value);
    }

    public void setValue(String attribute, String value, long accessModifier) throws MXException, RemoteException
    {
        getMbo().setValue(attribute, value, accessModifier);
    }

    public MboValueData getMboValueData(String attribute) throws MXException, RemoteException
    {
        MboRemote mbo = getMbo();
        return mbo == null ? null : new MboValueData(((Mbo) mbo).getMboValue(attribute));
    }

    // A set of the bean's records apart from the one on screen, for downloading them.
    public MboSetRemote getRemoteForDownload() throws MXException, RemoteException
    {
        MboSetRemote set = getMXSession().getMboSet(getMboSet().getName());
        set.setWhere(getMboSet().getCompleteWhere());
        return set;
    }

    // The current record; the stand-in keeps no zombie records.
    public MboRemote getMboOrZombie() throws MXException, RemoteException
    {
        return getMbo();
    }

    public MboRemote getMboForUniqueId(long uid) throws MXException, RemoteException
    {
        MboRemote mbo;
        for (int i = 0; (mbo = getMbo(i)) != null; i++)
            if (mbo.getUniqueIDValue() == uid)
                return mbo;
        return null;
    }

    // Makes the record with the unique id current; gives its row, or -1.
    public int moveToUniqueId(long uid) throws MXException, RemoteException
    {
        MboRemote mbo;
        for (int i = 0; (mbo = getMbo(i)) != null; i++)
        {
            if (mbo.getUniqueIDValue() == uid)
            {
                setCurrentRow(i);
                return i;
            }
        }
        return -1;
    }

    public int getRowIndexFromEvent(WebClientEvent event)
    {
        return event.getRow();
    }

    public int getPageStartIndex()
    {
        return startrow;
    }

    public boolean setPageStartIndex(int row)
    {
        startrow = row;
        return true;
    }

    // Adds a record and makes it current.
    public int insert() throws MXException, RemoteException
    {
        getMboSet().add();
        setCurrentRow(getMboSet().count() - 1);
        return EVENT_HANDLED;
    }

    // Deletes the record of the table row that the event names, else the current record.
    public void delete() throws MXException, RemoteException
    {
        getMbo(clientSession.getCurrentEvent()).delete();
    }

    // Deletes the current record and saves at once.
    public int instantdelete() throws MXException
    {
        try
        {
            MboRemote mbo = getMbo();
            if (mbo != null)
            {
                mbo.delete();
                getMboSet().save();
            }
        }
        catch (RemoteException e)
        {
            throw new MXSystemException("system", "remote", e);
        }
        return EVENT_HANDLED;
    }

    public boolean toBeSaved() throws MXException
    {
        try
        {
            MboRemote mbo;
            for (int i = 0; mboSetRemote != null && (mbo = mboSetRemote.getMbo(i)) != null; i++)
                if (mbo.toBeSaved() || mbo.toBeDeleted())
                    return true;
        }
        catch (RemoteException e)
        {
            throw new MXSystemException("system", "remote", e);
        }
        return false;
    }

    public void save() throws MXException
    {
        try
        {
            getMboSet().save();
        }
        catch (RemoteException e)
        {
            throw new MXSystemException("system", "remote", e);
        }
    }

    public void setReturnComponent(BoundComponentInstance component)
    {
        returnComponent = component;
    }

    // The field that a lookup returns to: the one set, else the control that opened the current dialog.
    public BoundComponentInstance getReturnComponent() throws MXException, RemoteException
    {
        if (returnComponent != null)
            return returnComponent;
        DataBean dialogBean = app.getCurrentPage() == null ? null : app.getCurrentPage().getDataBean();
        ControlInstance source = dialogBean == null || dialogBean.creatingEvent == null ? null : dialogBean.creatingEvent.getSourceControlInstance();
        return source == null ? null : new BoundComponentInstance(source);
    }

    public int returnLookupValue(String value) throws MXException, RemoteException
    {
        getMbo().setValue(getReturnComponent().getControl().getProperty("dataattribute"), value);
        return EVENT_HANDLED;
    }

    // Copies the chosen record's values as the lookup key map pairs them, else its value of the return
    // field's attribute.
    public int returnLookupValue(MboRemote lookupMbo) throws MXException
    {
        try
        {
            MboRemote mbo = getMbo();
            Object[] map = ((SystemServiceRemote) getMXSession().lookup("SYSTEM")).getLookupKeyMap(mbo.getName(), lookupMbo.getName(), mbo.getUserInfo());
            String attribute = getReturnComponent().getControl().getProperty("dataattribute");
            if (map.length == 0)
                mbo.setValue(attribute, lookupMbo.getString(attribute));
            for (Object pair : map)
                mbo.setValue((String) ((Object[]) pair)[0], lookupMbo.getString((String) ((Object[]) pair)[1]));
        }
        catch (RemoteException e)
        {
            throw new MXSystemException("system", "remote", e);
        }
        return EVENT_HANDLED;
    }

    // What a dialog's Cancel undoes: nothing, unless the dialog's bean says.
    public int cancelDialog() throws MXException, RemoteException
    {
        return EVENT_HANDLED;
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
