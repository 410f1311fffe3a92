/*
 * Runs a named public no-argument bean method, or the bean's handling of an event, on a daemon
 * thread while request threads poll it. Only MXExceptions are kept as warnings; getLongOpStatus
 * hands them over once the status is completed. longOpCleanup also releases the bean's async lock.
 */
package psdi.webclient.system.session;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;

/**
 * Runs a long operation (a bean's event or method) on its own thread. Status: 1 waiting to start,
 * 3 running, 2 completed. Exceptions the operation raises become warnings of the session once it
 * has completed.
 */
public class AsyncProcess implements Runnable
{
    private WebClientSession wcs;
    private DataBean bean;
    private WebClientEvent event;
    private String method;
    private Thread thread;
    /**
     * Volatile because the worker thread writes it and polling threads read it without the
     * object's lock.
     */
    private volatile int status = 1;
    /**
     * Guarded by its own monitor, since the worker adds to it while a polling thread drains it.
     */
    private List<MXException> warnings = new ArrayList<MXException>();

    public AsyncProcess(WebClientSession wcs, DataBean bean, WebClientEvent event)
    {
        this.wcs = wcs;
        this.bean = bean;
        this.event = event;
    }

    public AsyncProcess(WebClientSession wcs, DataBean bean, String method)
    {
        this.wcs = wcs;
        this.bean = bean;
        this.method = method;
        this.event = wcs.getCurrentEvent();
    }

    public synchronized void startLongOp()
    {
        // Only the first call starts a thread; later calls, including calls after completion, do
        // nothing.
        if (status != 1)
        {
            return;
        }
        status = 3;
        // the bean reads its event as the session's current one, as when it runs at once
        wcs.setCurrentEvent(event);
        thread = new Thread(this, "longop-" + (method != null ? method : event.getType()));
        thread.setDaemon(true);
        thread.start();
    }

    public void run()
    {
        try
        {
            if (method != null)
            {
                // Exceptions thrown by the method arrive wrapped in InvocationTargetException and
                // are unwrapped below.
                bean.getClass().getMethod(method).invoke(bean);
            }
            else
            {
                bean.callMethod(event);
            }
        }
        catch (InvocationTargetException e)
        {
            addWarning(e.getTargetException());
        }
        catch (MXException e)
        {
            addWarning(e);
        }
        catch (Exception e)
        {
            // Other failures, such as a missing method, are only printed and produce no warning.
            e.printStackTrace();
        }
        finally
        {
            // Set in finally so pollers see completion even when the operation fails.
            status = 2;
        }
    }

    private void addWarning(Throwable t)
    {
        if (t instanceof MXException)
        {
            synchronized (warnings)
            {
                warnings.add((MXException) t);
            }
        }
        else
        {
            t.printStackTrace();
        }
    }

    /**
     * Once completed, hands the operation's warnings to the session.
     */
    public int getLongOpStatus()
    {
        // Reads status once so the check and the returned value agree even if the worker finishes
        // in between.
        int current = status;
        if (current == 2)
        {
            synchronized (warnings)
            {
                // Clearing after the hand-over keeps a later poll from passing the same warnings
                // again.
                wcs.addWarnings(warnings);
                warnings.clear();
            }
        }
        return current;
    }

    public boolean hasLongOpStarted()
    {
        return status != 1;
    }

    public boolean hasLongOpCompleted()
    {
        return status == 2;
    }

    public WebClientEvent getLongOpEvent()
    {
        return event;
    }

    public String getMethod()
    {
        return method;
    }

    public void stopLongOpQuery()
    {
        // Interrupts only a running thread, which stops only if the operation reacts to
        // interrupts; cleanup runs either way.
        if (thread != null && status == 3)
        {
            thread.interrupt();
        }
        longOpCleanup();
    }

    public void longOpCleanup()
    {
        // Polls first so a completed run's warnings are handed over before the lock is released.
        getLongOpStatus();
        bean.setAsyncLock(false);
    }
}
