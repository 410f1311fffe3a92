package psdi.webclient.system.session;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import org.w3c.dom.Element;

import psdi.app.report.ReportSetRemote;
import psdi.app.ticket.TicketRemote;
import psdi.app.workorder.WORemote;
import psdi.security.ProfileRemote;
import psdi.security.UserInfo;
import psdi.server.MXServerRemote;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.util.Version;
import psdi.util.logging.MXLogger;
import psdi.webclient.beans.servicedesk.TicketAppBean;
import psdi.webclient.beans.workorder.WOAppBean;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.EventHandlerInterface;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.AppDescriptor;
import psdi.webclient.system.runtime.LibraryDescriptor;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.runtime.WebReplayHandler;

public class WebClientSession implements HttpSessionBindingListener {

  private HttpSession httpSession;

  private HttpServletRequest request;

  private HttpServletResponse response;

  private transient MXSession mxSession;

  private Properties systemProperties;

  private Map<Integer, Hashtable<String, String>> moduleMap;

  private Map<Integer, Map<String, String>> sysOptionMap;

  private Map<Integer, Map<String, String>> reportsMap;

  private String eventLog;

  private int debuglevel = 0;

  private int debugDockLeft = 0;

  private int debugDockTop = 0;

  boolean perfStat = false;

  private boolean valid = true;

  private boolean lightningPortalmode;

  private boolean portalmode;

  private boolean tipportalmode;

  private transient WebClientSession origSession;

  private boolean designmode;

  private String uiSessionID;

  private boolean setSessionFound;

  private boolean accessibilityMode;

  private transient EventHandlerInterface systemEventHandler;

  private boolean webReplayEnabled;

  private transient WebClientSession designModeWebClientSession;

  /**
   * 30 minutes in milliseconds. Values below 1 disable timeout checks.
   */
  private long timeoutInterval = (30 * 60 * 1000);

  private long leftContextInterval = 0;

  private boolean useLeftContext;

  private String factoryId;

  private boolean mobile;

  private boolean checkrecordlock = false;

  private boolean closed;   

  private transient MXLogger uiSessionLogger;

  /**
   * Guards valid and closed so invalidate, isValid and hasTimedOut see a consistent state.
   */
  private Object closeLock = new Object();

  /**
   * Handle the press of a modal dialog OK button. Completes the current application
   * event execution if it represents one.  If the event is a dolongop event, or an
   * advanced or list-tab long op is requested, runs it as a long op with the given message.
   */
  public boolean handleDialogOK(boolean advancedLongOp, String longOpMessage) throws RemoteException {
    WebClientEvent currentEvent = getCurrentEvent();
    AppInstance app = getCurrentApp();
    PageInstance pageInstance = app.getCurrentPage();

    // Completion is skipped when a long op is already running or the event's message return is 4,
    // but the long-op status and savemode steps below still run.
    if (!hasLongOpStarted() && currentEvent.getMessageReturn() != 4)  {
      DataBean bean = pageInstance.getDataBean();
      if (bean != null) {
        String method = (String) currentEvent.getValue();
        if (WebClientRuntime.isNull(method)) {
          currentEvent.setValue("execute");
        }
        try {
          bean.checkForAppError();
          bean.checkESigAuthenticated(pageInstance.getId());
          boolean listaction = Boolean.parseBoolean(pageInstance.getProperty("listaction"));
          // A requested advanced long op, a list action on the list tab, or a dolongop event runs
          // as a long op. Returning false means the normal OK completion is not done now.
          if (advancedLongOp || (listaction && app.onListTab()) || currentEvent.getType().equals("dolongop")) {
            runLongOp(bean, currentEvent, advancedLongOp, longOpMessage);
            return false;
          }
          else {
            bean.callMethod(currentEvent);
            // The invoked method may itself have started a long op, which also ends the OK
            // handling here.
            if (hasLongOpStarted()) {
              return false;
            }
          }
        } catch (MXException e) {
          // A null result shows no message box but still stops the OK handling.
          MXException e1 = bean.checkAndDistributeRequiredError(e);
          if (e1 != null) {
            showMessageBox(currentEvent, e1);
          }
          return false;
        } catch (NoSuchMethodException e) {
          // A missing method is only printed, and processing goes on to the save step.
          e.printStackTrace();
        }
      }
    }
    if (getLongOpStatus() == 4) {
      return false;
    }

    String savemode = pageInstance.getProperty("savemode");
    if (savemode.equalsIgnoreCase("ONUNLOAD") || savemode.equalsIgnoreCase("ONLOADUNLOAD")) {
      AppBean appBean = (AppBean) getCurrentApp().getAppBean();
      try {
    	  boolean editHist = false;
	  	// Edit-history state is read before SAVE, so EDITHIST follows only for a work order or
	  	// ticket that was in edit history when OK was pressed.
	  	if (appBean!=null && appBean.getMbo()!=null && ((appBean instanceof WOAppBean && ((WORemote)appBean.getMbo()).isWOInEditHist()) ||
					(appBean instanceof TicketAppBean && ((TicketRemote)appBean.getMbo()).isTicketInEditHist()))){
			editHist = true;
	  	}
		appBean.SAVE();
		if(editHist){
			if(appBean instanceof WOAppBean)
				((WOAppBean)appBean).EDITHIST();
			if(appBean instanceof TicketAppBean)
				((TicketAppBean)appBean).EDITHIST();
		}				
      } catch (MXException e) {
        showMessageBox(currentEvent, e);
        return false;
      }
    }
    return true;
  }

  public ControlInstance findControl(String controlId) {
    if (getCurrentAppId().equals(controlId)) {
      return getCurrentApp();
    }

    PageInstance currentPage = getCurrentApp().getCurrentPage();
    if (currentPage.getId().equals(controlId)) {
      return currentPage;
    }

    ControlInstance ci = currentPage.getControlInstance(controlId);
    if (ci != null) {
      return ci;
    }

    // Controls not yet on the page are built from the shared library. This creates a new instance
    // on each call.
    LibraryDescriptor lib = WebClientRuntime.getWebClientRuntime().getLibraryDescriptor("library", this);
    if (lib != null) {
      Element element = lib.getElement(controlId);
      if (element != null) {
        return currentPage.createControlInstance(element, currentPage);
      }
    }

    return null;
  }

  public int processProfiles(String profileName) {
    AppInstance app = getCurrentApp();
    AppDescriptor ad = app.getAppDescriptor ();
    Element dialogElement = ad.getDialog(profileName, this);
    // Returns 1 both when no dialog matches and on success, and 0 only when broadcasting an event
    // throws.
    int rc = 1;

    if (dialogElement != null) {
      String id = dialogElement.getAttribute("id");
      // The dialog is forced to use its own id as data source. Data sources are instantiated
      // before initialize is sent.
      dialogElement.setAttribute("datasrc", id);
      dialogElement.setAttribute("_forced_datasrc_", "true");
      PageInstance pi = app.createPageInstance(this, dialogElement);
      try {
        pi.broadcastEvent(new WebClientEvent("instantiatedatasrc", profileName, null, this));
        pi.broadcastEvent(new WebClientEvent("initialize", profileName, null, this));
      } catch (Throwable t) {
        t.printStackTrace();
        rc = 0;
      }
    }

    return rc;
  }

  /**
   *
   * Compile set of application names with "RUNREPORTS" group rights
   */

   private Set<String> getAppsWithReportRights() {
     try {
       MXSession mxsession = getMXSession();
       ReportSetRemote rptSet = (ReportSetRemote) mxsession.getMboSet("REPORT");
       rptSet.doNotRunInitForMbo();
       rptSet.reset();
       ProfileRemote profRem = mxsession.getProfile();
       Set<String> appsWithReport = new HashSet<String>();
       String curAppName = "";
       for (int i = 0; i < rptSet.count(); i++) {
         curAppName = rptSet.getMbo(i).getString("appname");
         // An app is kept only with both app access and the RUNREPORTS option. Duplicates collapse
         // in the set.
         if (profRem.getAppAuth(curAppName) && profRem.getAppOptions(curAppName).contains("RUNREPORTS")) {
           appsWithReport.add(curAppName);
         }
       }
       return appsWithReport;
     }
     catch (Throwable t) {
       // Any failure yields null, not an empty set.
       return null;
     }
   }


   public Map<Integer, Map<String, String>> getSystemOptionMap() {
     if (sysOptionMap == null) {
       try {
         // The map is loaded on first use and kept. After a failure it stays null and the load is
         // retried on the next call.
         sysOptionMap = mxSession.getProfile().getSystemOptionMap(mxSession.getUserInfo());
       } catch (RemoteException e) {
         e.printStackTrace();
       } catch (MXException e) {
         e.printStackTrace();
       }
     }
     return sysOptionMap;
   }


   public void clearModuleMap()
   {
     // Makes the next getModuleMap call reload from the profile.
     moduleMap = null;
   }

  public Map<Integer, Hashtable<String, String>> getModuleMap() {
    if (moduleMap == null) {
      try {
        moduleMap = mxSession.getProfile().getModules(getUserInfo());
      } catch (RemoteException e) {
        e.printStackTrace();
      } catch (MXException e) {
        e.printStackTrace();
      }
    }
    return moduleMap;
  }

  public Map<Integer, Map<String, String>> getReportsMap() {
    if (reportsMap == null) {
      // Keys are consecutive integers from 0 in a TreeMap, so iteration follows the order rows
      // were added. The map is built once and kept, and clearModuleMap does not rebuild it.
      reportsMap = new TreeMap<Integer, Map<String, String>>();
      Set<String> reportsSet = getAppsWithReportRights();
      Map<Integer, Hashtable<String, String>> moduleMap = getModuleMap();

      int counter = 0;
      Map<String, String> currentMenuItem = null;
      Map<String, String> currentHeader = null;
      Iterator<Hashtable<String,String>> itx = moduleMap.values().iterator();
      while (itx.hasNext()) {
        Map<String, String> menuItem = itx.next();
        String type = menuItem.get("ELEMENTTYPE");
        String appName = menuItem.get("KEY");
        // App rows are filtered out before the pending module and header are flushed, so skipped
        // apps leave them waiting for the next kept row.
        if (type.equalsIgnoreCase("APP") && !reportsSet.contains(appName)) {
          continue;
        }
        if (type.equalsIgnoreCase("module")) {
          currentMenuItem = menuItem;
          currentHeader = null;
          continue;
        }
        if (type.equalsIgnoreCase("header")) {
          currentHeader = menuItem;
          continue;
        }
        if (currentMenuItem != null) {
          reportsMap.put(counter++, currentMenuItem);
          currentMenuItem = null;
        }
        if (currentHeader != null) {
          // A pending header is dropped, not written, when the first row under it has SUBPOSITION
          // "0".
          if (!menuItem.get("SUBPOSITION").toString().equalsIgnoreCase("0")) {
            reportsMap.put(counter++, currentHeader);
          }
          currentHeader = null;
        }
        // The entry is cloned before "reportevent" is added so the shared module map cached by
        // getModuleMap is not changed. Module and header rows are held back and written only in
        // front of the first following row that passes the filter, so a module or header with no
        // reportable apps never appears. Example: module M, header H, then app A with report
        // rights and SUBPOSITION "1" give 0=M, 1=H, 2=copy of A with reportevent "reportFilesA".
        menuItem = (Map<String, String>) ((Hashtable<String, String>) menuItem).clone();
        menuItem.put("reportevent", "reportFiles" + appName);
        reportsMap.put(counter++, menuItem);
      }
    }
    return reportsMap;
  }

  /**
   *
   * Query system property from appserver
   * An empty string is returned for a keyword that is not handled
   */
  public String[] getSystemProperty(String propertyName) {
    // for not-finished or connect-failed session return empty String
    String[] ret = {""};
    if (!isConnected()) {
      return ret;
    }

    MXSession session = getMXSession();
    if (propertyName.equalsIgnoreCase("username")) {
      UserInfo userInfo = session.getUserInfo();
      ret[0] = userInfo.getUserName();
    }
    else if (propertyName.equalsIgnoreCase("displayname")) {
      UserInfo userInfo = session.getUserInfo();
      ret[0] = userInfo.getDisplayName();
    }
    else if (propertyName.equalsIgnoreCase("productname")) {
      // The product and MEA answers may hold several entries. Every other answer is a single
      // element, and unknown names, a disconnected session or a server error give {""}.
      ret = Version.getStringForHelpAboutDialog();
    }
    else {
      try {
        MXServerRemote remote = session.getMXServerRemote();
        if (propertyName.equalsIgnoreCase("serveros")) {
          if (systemProperties == null) {
            // Server system properties are fetched once and then reused for later calls.
            systemProperties = remote.getSystemProperties();
          }
          ret[0] = systemProperties.getProperty("os.name") + " " + systemProperties.getProperty("os.version");
        }
        else if (propertyName.equalsIgnoreCase("appserver")) {
          ret[0] = remote.getAppServerNameandVersion();
        }
        else if (propertyName.equalsIgnoreCase("MEA")) {
          List<String> version = remote.getMEAServerVersion();
          ret = version.toArray(new String[version.size()]);
        }
        else if (propertyName.equalsIgnoreCase("serverdb")) {
          ret[0] = remote.getDatabaseProductName() + " "
            + remote.getDatabaseProductSimpleVersion()
            + " (" + remote.getDatabaseProductVersion() + ")";
        }
      } catch (MXException e) {
        e.printStackTrace();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return ret;
  }


  public boolean isPermanentLicense() {
    try {
      // A disconnected session or any server error counts as a permanent license.
      if (!isConnected()) return true;
      MXSession s = getMXSession();
      MXServerRemote remote = s.getMXServerRemote();
      return remote.isPermanentLicense();
    } catch (MXException e) {
      e.printStackTrace();
      return true;
    } catch (RemoteException e) {
      e.printStackTrace();
      return true;
    }
  }

  public String getEvalDaysRemaining() {
    try {
      // A disconnected session or any server error reports "0" days.
      if (!isConnected()) return "0";
      MXSession s = getMXSession();
      MXServerRemote remote = s.getMXServerRemote();
      return Integer.toString(remote.getEvalDaysRemaining());
    } catch (MXException e) {
      e.printStackTrace();
      return "0";
    } catch (RemoteException e) {
      e.printStackTrace();
      return "0";
    }
  }

  public void invalidate() {
    synchronized (closeLock) {
      valid = false;
    }
  }

  private long getTimeoutInterval() {
    return timeoutInterval;
  }

  public void useLeftContextInterval(boolean use) {
    useLeftContext = use;
  }

  public boolean usingContextInterval() {
    return useLeftContext;
  }

  public boolean hasTimedOut() {
    long interval = getTimeoutInterval();
    // An interval below 1, as set by lightning portal mode, turns timeout off.
    if (interval < 1) {
      return false;
    }

    synchronized (closeLock) {
      // A closed session never reports a timeout.
      if (closed) {
        return false;
      }

      long currentTime = System.currentTimeMillis();
      long last = lastAccessed().getTime();
      // Default interval is 1,800,000 ms. A left-context interval can only shorten it. Example:
      // with 300,000 ms set and in use, five idle minutes are enough to time out.
      if (currentTime >= last + interval) {
        return true;
      }

      if (useLeftContext && leftContextInterval > 0) {
        return (currentTime >= last + leftContextInterval);
      }
      return false;
    }
  }

  public boolean isValid() {
    synchronized (closeLock) {
      // Validity is only re-checked while still valid, so once false it stays false. hasTimedOut
      // takes closeLock again, which is allowed because the lock is reentrant.
      if (valid && !closed) {
        if (httpSession != null) {
          valid = (!hasTimedOut());
          if (!valid && uiSessionLogger.isDebugEnabled()) {
            uiSessionLogger.debug("UI session " + factoryId + " has timedout.");
          }
        } else {
          // A session with no HttpSession is treated as invalid.
          valid = false;
        }
      }
      return valid;
    }
  }

  /**
   * Get request parameter value
   * @param key
   * @return the value, or an empty string if the parameter is missing
   */
  public String getRequestParameter(String key) {
    String val = getRequest().getParameter(key);
    return val == null ? "" : val;
  }

  public void setLightningPortalMode(boolean portalmode) {
    this.lightningPortalmode = portalmode;
    // disable the session timeout
    timeoutInterval = 0;
    setPortalMode(portalmode);
  }

  public void setPortalMode(boolean portalmode) {
    this.portalmode = portalmode;
  }

  public boolean getLightningPortalMode() {
    return this.lightningPortalmode;
  }

  public boolean getPortalMode() {
    return this.portalmode;
  }

  public void setTipPortalMode(boolean tipportalmode) {
    this.tipportalmode = tipportalmode;
  }

  public boolean getTipPortalMode() {
    return this.tipportalmode;
  }

  /**
   * Web Session in the design mode
   */

  public WebClientSession getDesignModeWebClientSession()
  {
      WebClientSession designerSession = designModeWebClientSession;
      if (designmode) {
    	  designerSession = this;
      }
      else if (designerSession == null) {
          //check whether one already exists for the request
          request.setAttribute("designmode", "true");
          designerSession = WebClientRuntime.getWebClientRuntime().getWebClientSession(request);
          //if not create a new one
          if (designerSession == null)
          {
	          try {
	            designerSession = WebClientSessionFactory.getWebClientSessionFactory().createSession(request, response);
	          } catch (Throwable t) {
             t.printStackTrace();
	          }
          }
      }
      return designerSession;
  }

  public boolean hasDesignModeWebClientSession() {
    return (designModeWebClientSession != null);
  }

  public void setDesignModeWebClientSession(WebClientSession wcs)
  {
     designModeWebClientSession = wcs;
  }

  public void setOriginalSession(WebClientSession wcs) {
    this.origSession = wcs;
  }

  public WebClientSession getOriginalSession() {
    return origSession;
  }


  public String getContextPath() {
    return getMaximoRequestContextURL();
  }

  public void setDesignmode(boolean flag) {
    this.designmode = flag;
  }

  public boolean getDesignmode() {
    return this.designmode;
  }

  public boolean getMobile() {
    return this.mobile;
  }

  public void setMobile(boolean setValue) {
    this.mobile = setValue;
  }

  public void setLockMboOnEntry(boolean checkrecordlock) {
    this.checkrecordlock = checkrecordlock;
  }

  public boolean lockMboOnEntry() {
    return checkrecordlock;
  }

  public void setPerformanceDataHASH(String keyName, String value) {
       //convert value to numeric example: "100"
       setPerformanceDataHASH( keyName, Long.parseLong( value) );
  }

  public void setPerformanceDataHASH(String keyName, long sInputValue) {
      if (perfStat) {
          HttpServletRequest thisRequest = this.getRequest();
          HttpSession session = thisRequest.getSession();

          TreeMap<String, TreeMap<String, String>> appPerfData = (TreeMap<String, TreeMap<String, String>>) session.getAttribute("performancedata");
          TreeMap<String, String> perfData = new TreeMap<String, String>();
          TreeMap<String, String> perfNum = new TreeMap<String, String>();

          String requestApplication = this.getCurrentAppId();
          String requestEvent = (String) session.getAttribute("requestevent");

          String requestTarget = (String) session.getAttribute("requesttarget");

          if( WebClientRuntime.isNull(requestApplication) ) requestApplication= "AppNotRegistered";
          if( WebClientRuntime.isNull(requestEvent) )  requestEvent= "EventNotRegistered";
          if( WebClientRuntime.isNull(requestTarget) )  requestTarget= "TargetNotRegistered";

            if (appPerfData != null) {
              // Figures are grouped per application, event and target under the keys
              // "<app>-<event>-<target>data" and "<app>-<event>-<target>number".
              perfData = appPerfData.get(requestApplication + "-" + requestEvent + "-" + requestTarget + "data");
              perfNum = appPerfData.get(requestApplication + "-" + requestEvent + "-" + requestTarget + "number");
            } else {
              appPerfData = new TreeMap<String, TreeMap<String, String>>();
            }

            // When the data map is missing, the count map is recreated too, and both are seeded
            // with a "0_*" entry of "0".
            if (perfData == null) {
              perfData = new TreeMap<String, String>();
              perfData.put("0_*", "0");
              perfNum = new TreeMap<String, String>();
              perfNum.put("0_*", "0");
            }

            String sExistingKeyValue = (String) perfData.get(keyName);
            String sExistingCountValue = (String) perfNum.get(keyName);
            // Each call adds the value to the running total and bumps the count. Example: 100 then
            // 50 for key "x" leave data x="150" and number x="2".
            long addKeyValue = sInputValue;
            int addCountOfKey = 1;

            if (sExistingKeyValue != null) {
              // Stored totals are read back with Integer.parseInt, so once a total passes
              // Integer.MAX_VALUE the next call for that key throws NumberFormatException.
              addKeyValue = sInputValue + Integer.parseInt(sExistingKeyValue);
            }

            if (sExistingCountValue != null) {
              addCountOfKey = addCountOfKey + Integer.parseInt(sExistingCountValue);
            }

            perfData.put(keyName, Long.toString(addKeyValue));
            perfNum.put(keyName, Integer.toString(addCountOfKey));
            appPerfData.put(requestApplication + "-" + requestEvent + "-" + requestTarget + "data", perfData);
            appPerfData.put(requestApplication + "-" + requestEvent + "-" + requestTarget + "number", perfNum);
            session.setAttribute("performancedata", appPerfData);
          }
    }

  public void clearPerformanceDataHASH(String appname){
      if (perfStat) {
          HttpServletRequest thisRequest = this.getRequest();
          HttpSession session = thisRequest.getSession();

          TreeMap<String, String> perfData = new TreeMap<String, String>();
          TreeMap<String, String> perfNum = new TreeMap<String, String>();

          // A null appname leaves the data untouched. Otherwise only the entry for the current
          // event and target is reset to the "0_*" seed.
          if (appname != null){

              String requestEvent = (String) session.getAttribute("requestevent");
              String requestTarget = (String) session.getAttribute("requesttarget");

              // Only null is replaced here, unlike setPerformanceDataHASH, which also replaces
              // empty values, so an empty event or target gives a different key than the one it
              // wrote.
              if(requestEvent==null)  requestEvent= "EventNotRegistered";
              if(requestTarget==null)  requestTarget= "TargetNotRegistered";


              TreeMap<String, TreeMap<String, String>> appPerfData = (TreeMap<String, TreeMap<String, String>>) session.getAttribute("performancedata");

              if (appPerfData == null) appPerfData = new TreeMap<String, TreeMap<String, String>>();


              perfData.put("0_*", "0");
              perfNum.put("0_*", "0");

              appPerfData.put(appname + "-" + requestEvent + "-" + requestTarget + "data", perfData);
              appPerfData.put(appname + "-" + requestEvent + "-" + requestTarget + "number", perfNum);
              session.setAttribute("performancedata", appPerfData);

          }

      }
  }

  public void clearAllTracking()
        {
         HttpServletRequest thisRequest = this.getRequest();
         // This is not gated by perfStat, so the data is removed even while tracking is off.
         HttpSession session = thisRequest.getSession();
         session.removeAttribute("performancedata");
        }

  /**
   * get the UI Session GUID for this session
   * @return UI session id
   */
  public String getUISessionID() {
    return uiSessionID;
  }

  /**
   * get the URL parameter for the UI Session ID
   * @return URL parameter for UI session id
   */
  public String getUISessionUrlParameter() {
    // URLEncoder.encode(String) uses the platform default charset, and a null id throws here.
    return new StringBuilder("uisessionid").append('=').append(URLEncoder.encode(uiSessionID)).toString();
  }

  /**
   * set the UI Session GUID for this session
   * @param uiSessionID
   */
  public void setUISessionID(String uiSessionID) {
    this.uiSessionID = uiSessionID;
  }

  public void setSessionFound(boolean flag) {
    this.setSessionFound = flag;
  }

  public boolean isSessionFound() {
    return this.setSessionFound;
  }

  @Override
  public void valueBound(HttpSessionBindingEvent arg0) {
  }

  @Override
  public void valueUnbound(HttpSessionBindingEvent arg0) {
    // clean up once this session has been unbound from the HttpSession
    close();
  }

  public boolean isWebReplayEnabled() {
    return WebReplayHandler.isEnabled();
  }

  public void setShowWebReplay(boolean show) {
    // The request is ignored while web replay is disabled.
    if (isWebReplayEnabled()) {
      webReplayEnabled = show;
    }
  }

  public boolean getShowWebReplay() {
      return webReplayEnabled;
  }

  public boolean showWebReplay(HttpServletRequest request, HttpServletResponse response) {
    if (isWebReplayEnabled()) {
      webReplayEnabled = WebReplayHandler.showWebReplay(request, response);
      return webReplayEnabled;
    }
    return false;
  }

  public void hideWebReplay(HttpServletRequest request, HttpServletResponse response) {
    if (isWebReplayEnabled()) {
      webReplayEnabled = false;
      WebReplayHandler.hideWebReplay(request, response);
    }
  }

  public boolean getDebug()
  {
      if(debuglevel > 0) return true;
      return false;
  }

  public int getDebugLevel()
  {
      return debuglevel;
  }

  public String getEventLog()
  {
    String log = eventLog;
    if(log == null) log = "";
    return log;
  }

  public void setDebugDock(String left, String top)
  {
      try {
        // If left parses and top does not, only the left position is updated.
        this.debugDockLeft = Integer.parseInt(left);
        this.debugDockTop = Integer.parseInt(top);
      } catch(Exception e) {
          // do nothing
      }
  }

  /**
   * Set the accessibility mode
   * @param mode
   */
  public void setAccessibilityMode(boolean mode)
  {
    accessibilityMode = mode;
  }

  public boolean getAccessibilityMode()
  {
    return accessibilityMode;
  }

  void setSystemEventHandler(String className) {
    if (className == null) {
      // Default handler class. The class needs an accessible no-argument constructor. A failure
      // keeps the previous handler, or null.
      className = "psdi.webclient.system.controller.SystemEventHandler";
    }
    Class<EventHandlerInterface> handlerClass = null;
    try {
      handlerClass = (Class<EventHandlerInterface>) Class.forName(className);
      systemEventHandler = handlerClass.newInstance();
      systemEventHandler.setWebClientSession(this);
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    }
  }

  public EventHandlerInterface getSystemEventHandler() {
    return systemEventHandler;
  }

  /**
   * Performs all clean up necessary when the session is being destroyed.
   * Removes this object from the session manager's list, then
   * calls close().
   */
  public void cleanup() {
    try {
    if (httpSession != null) {
      WebClientSessionManager wcsm = (WebClientSessionManager) httpSession.getAttribute("_WCSM_");
        if (wcsm != null) {
        wcsm.removeWebClientSession(this);
      }
    }
    } catch (Exception e) {
      // Ignore
    } finally {
      // valueUnbound also calls close(), so one session can reach close() twice.
      close();
    }
  }

}
