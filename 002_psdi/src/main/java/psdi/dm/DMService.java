package psdi.dm;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.HashMap;

import psdi.dm.changetracking.DMEventListenerCache;
import psdi.dm.changetracking.DMEventListenerMgr;
import psdi.dm.collection.DMCollEventListenerMgr;
import psdi.dm.collection.DMCollEventListnerCache;
import psdi.dm.collection.IntegrationObjEventHandler;
import psdi.dm.util.DBCompare;
import psdi.dm.util.DMUtil;
import psdi.security.ConnectionKey;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.server.MaximoThread;
import psdi.server.event.EventListener;
import psdi.util.MXException;
import psdi.util.logging.FixedLoggers;

public class DMService extends AppService implements DMServiceRemote, FixedLoggers
{
    DMEventListenerMgr dmEventListenerMgr = null;
    DMCollEventListenerMgr dmCollEventListenerMgr = null;
    /**
     * @throws java.rmi.RemoteException
     */
    public DMService() throws RemoteException
    {
    }

    /**
     * @param mxServer
     * @throws java.rmi.RemoteException
     */
    public DMService(MXServer mxServer) throws RemoteException
    {
        super(mxServer);

    }

    public void init()
    {
    	super.init();
	    DMEventListenerCache delCache = null;
	    DMCollEventListnerCache delCollCache = null;
        try
        {
    	      // Both listener caches are initialised and registered with the server cache; any
    	      // exception is logged only, so a failure here leaves the later steps undone without
    	      // stopping startup.
    	      delCache = DMEventListenerCache.getInstance();
    	      delCache.getCache().init();
            mxServer.addToMaximoCache(delCache.getCache().getName(), delCache.getCache());
            
            EventListener listener = new IntegrationObjEventHandler();
            // Deletions of integration objects are routed to IntegrationObjEventHandler through
            // the event topic tree.
            MXServer.getEventTopicTree().register("maximo.maxintobject.delete", listener);
           
            delCollCache = DMCollEventListnerCache.getInstance();
            delCollCache.getCache().init();
              mxServer.addToMaximoCache(delCollCache.getCache().getName(), delCollCache.getCache());
        }
        catch (Exception e)
        {
            if (getServiceLogger().isErrorEnabled())
            {
                getServiceLogger().error(e);
            }
        }
    }

    public DMEventListenerMgr getDMEventListenerMgr() throws MXException, RemoteException
	{
		return (DMEventListenerMgr) DMEventListenerCache.getInstance().getCache();
	}
    
    /**
     * @param target
     * @param packageName
     * @param jobNum
     * @param ui
     * @throws MXException
     * @throws RemoteException
     */
    public void compareDatabase(String target, String packageName, String jobNum, UserInfo ui) throws MXException, RemoteException
    {
        HashMap<String,String> dbParams= new HashMap<String,String>();
    	dbParams.put("-s", DMUtil.getSourceName());
    	dbParams.put("-t", target);
    	dbParams.put("-p", packageName);
    	// An empty job number is treated the same as null and no -j option is passed.
    	if(jobNum != null && !jobNum.equals(""))
    		dbParams.put("-j", jobNum);
    		
    	// The comparison runs on its own thread, so this method returns before the comparison
    	// finishes and its errors are reported through DBCompare messages, or the service log
    	// when the comparison cannot be set up.
    	DBCompareThread compareThread = new DBCompareThread(dbParams, ui);
    	compareThread.start();
    }
    
    class DBCompareThread extends MaximoThread
    {
    	HashMap<String,String> dbParams= null;
    	Connection con = null;
    	ConnectionKey conKey = null;
    	boolean errors = false;
    	UserInfo ui= null;
    	public DBCompareThread(HashMap<String, String> params, UserInfo ui) throws MXException, RemoteException {
			super("DBCompareThread");
			// The connection is taken under the system user's key when the thread is built, on the
			// calling thread, and is released in run's finally block, so a thread that is built
			// but never started keeps it.
			this.conKey = MXServer.getMXServer().getSystemUserInfo().getConnectionKey();
			this.con = getDBConnection(this.conKey);
			this.dbParams = params;
			this.ui = ui;
		}
		
		/* (non-Javadoc)
		 * @see psdi.server.MaximoThread#run()
		 */
		@Override
		public void run() {
			DBCompare dbComp = null;
			// Reset here so endProcess reports only this run's outcome.
			errors = false;
			try {
				dbComp = new DBCompare(MXServer.getMXServer(), ui, this.dbParams, this.con);
				dbComp.process();
			} catch (MXException me) {
				errors = true;
				// If the DBCompare constructor itself threw, there is no comparison to show the
				// error in, so it goes to the service log; the empty catch in the finally block
				// absorbs the failed endProcess call, so the connection is still freed.
				if (dbComp == null)
					getServiceLogger().error(me);
				else
					dbComp.showMessage(me.getDisplayMessage(), DBCompare.ERROR);
				return;
			} catch (Throwable e) {
				errors = true;
				if (dbComp == null)
					getServiceLogger().error(e);
				else
					dbComp.showMessage(e.getMessage(), DBCompare.ERROR);
				return;
			} finally {
				try {
					dbComp.endProcess(errors);
				} catch (Exception e) {	}
				// Runs on every path, including the early returns above, so the connection taken
				// in the constructor is always given back.
				freeDBConnection(this.conKey);
			}
		}
    }
}
