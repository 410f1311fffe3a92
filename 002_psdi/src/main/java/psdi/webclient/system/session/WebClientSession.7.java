package psdi.webclient.system.session;
import com.ibm.json.java.JSONObject;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingListener;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.util.logging.MXLogger;
import psdi.webclient.beans.common.SpellingSessionAdapter;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.ContainerErrorInfo;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.EventHandlerInterface;
import psdi.webclient.system.controller.EventQueue;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.controller.SessionContext;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.LoggingUtils;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.workflow.WorkflowDirector;

public class WebClientSession implements HttpSessionBindingListener
{
	private HttpSession httpSession;
	private HttpServletRequest request;
	private HttpServletResponse response;

	transient private MXSession mxSession;
	private Map<Integer, Hashtable<String, String>> moduleMap;
	private Set<String> userApps;
	transient private MboSetRemote maxAppsSet;
	private Map<Integer, Map<String,String>> sysOptionMap;
	private Map<Integer, Map<String,String>> reportsMap;
	transient private Stack<AppInstance> appStack = new Stack<AppInstance>();
	transient private EventQueue eventQueue;
	transient private WebClientEvent currentEvent;
	transient private WebClientEvent originalEvent;
	transient private ControlInstance currentEventHandler;
	private int debugDockLeft = 0;
	private int debugDockTop = 0;
	private double IEVersion = -1;
	transient private ArrayList<MXException> warningList;
	transient private MboSetRemote maxMessageMboSet;
	transient private SpellingSessionAdapter spellSessionAdapter;

	// event bin to store events if queue gets paused due to long operations
	transient private EventQueue pausedQueue;

	// For automation/replay
	private boolean automationOn;

	private final Queue<Map<String, String>> messageBoxQueue=new LinkedList<Map<String, String>>();

	// store the running object, and start it after render
	transient private AsyncProcess runnableObj;

	/**
	 * Turns false once close runs and is never reset here.
	 */
	private boolean valid = true;
	//external communications, like from the container,
	//use this object.
	private SessionContext adaptorInstance = new SessionContext(this);

	//hold onto workflow director object
	transient private WorkflowDirector director;

	private transient WebClientSession origSession;
	private boolean designmode;
	private String uiSessionID;
	private boolean accessibilityMode;
	private boolean asyncEnabled;

	transient
	private EventHandlerInterface systemEventHandler;

	private String imagePath = "";
	private String cssPath = "";
	private String basePath;
	private String imageUrl;
	private String cssUrl;
	private boolean combinedSetValue;
	private boolean allowInSubFrame;

	private boolean messagesOnMainPage;
	private boolean advancedLongOp;

	private boolean webReplayEnabled;

	transient private WebClientSession designModeWebClientSession;
	private boolean killPop;

	// Cache for start center portlet content
	private ConcurrentHashMap<String, Object> startCenterCacheMap = new ConcurrentHashMap<String, Object>();
	private String maximoBaseUrl;
	private String maximoContextUrl;
	private String defaultFormat;
	private Hashtable<String,String> cachedSkins = new Hashtable<String,String>();
	private Date timeStamp;

	private String factoryId;
	private boolean closed;

	transient
	private MXLogger uiSessionLogger;
	transient
    private AsyncRequestManager asyncManager;

	public static enum RequestType
	{
		SYNC,
		ASYNC,
		HIGHASYNC,
		NORENDER;

		/**
		 * Matching ignores case. An unknown name throws IllegalArgumentException, and null throws
		 * NullPointerException.
		 */
		public static RequestType valueFor(String type)
		{
			return RequestType.valueOf(type.toUpperCase());
		}
	}

	/**
	 * Every session starts as SYNC.
	 */
	private transient RequestType requestType = RequestType.SYNC;
	private boolean performApplink;
	private boolean allowRender;
    private boolean inFrameset;

	//cached container error infos, created on first use
	private transient ContainerErrorInfo sfExceptionInfo;	// smartfill exception
	private transient ContainerErrorInfo exceptionInfo; 	// Error exception
	private transient ContainerErrorInfo questionInfo; 		// question exception
	private transient ContainerErrorInfo warningInfo;
	private JSONObject errorIconJSON;
	private transient ConditionalUIHelper conditionalUIHelper;
	private boolean menusCached = false;
	/**
	 * Insertion-ordered, so iteration follows the order in which events were handled.
	 */
	private transient Map<WebClientEvent, Long> handledEvents = new LinkedHashMap<WebClientEvent, Long>();

	public String getImagePath()
	{
		return imagePath;
	}

	public String getCssPath()
	{
		return cssPath;
	}

	/**
	 * The base path is worked out once and cached. TIP portal mode wins over the absolute-path
	 * property, and later property changes are not picked up.
	 */
	public String getWebClientURL()
	{
		if (basePath == null)
		{
			if (getTipPortalMode())
			{
				basePath = "../MaximoIntegration/webclient";
			}
			else if (Boolean.parseBoolean(WebClientRuntime.getWebClientProperty("webclient.useabsoluteimagepath")))
			{
				basePath = getMaximoRequestContextURL() + "/webclient";
			}
			else
			{
				basePath = "../webclient";
			}
		}
		return basePath;
	}

	public String getImageURL()
	{
		return imageUrl;
	}

	public String getCssURL()
	{
		return cssUrl;
	}

	/**
	 * setImagePath - sets the image path and refreshes the image URL
	 * @param path
	 */
	public void setImagePath(String path)
	{
		imagePath = addTerminatingSlash(path);
		updateImageUrl();
	}

	/**
	 * updateImageUrl - update image URL when image path is set or locale changes
	 */
	private void updateImageUrl()
	{
		// Example: base "../webclient", skin "skin/", RTL and image path "x/" give
		// "../webclient/skin/images/rtl/x/".
		imageUrl = getWebClientURL() + '/' + getSkin() + "images/" + (getAlignment().rtl ? "rtl/" : "") + imagePath;
	}

	/**
	 * setCssPath - sets the css path and refreshes the css URL
	 * @param path
	 */
	public void setCssPath(String path)
	{
		cssPath = addTerminatingSlash(path);
		updateCssUrl();
	}

	/**
	 * updateCssUrl - update css URL when css path is set or locale changes
	 */
	private void updateCssUrl()
	{
		// "RTL" is prefixed straight onto the css path with no slash. Path "ext/" gives
		// "css/RTLext/", and an empty path gives "css/RTL".
		cssUrl = getWebClientURL() + '/' + getSkin() + "css/" + (getAlignment().rtl ? "RTL" : "") + cssPath;
	}

	/**
	 * Blank or whitespace-only paths come back unchanged. "img" becomes "img/", and "img/" stays
	 * as is.
	 */
	private String addTerminatingSlash(String path)
	{
		if (path.trim().length() != 0)
		{
			if (path.charAt(path.length() - 1) != '/')
			{
				path += "/";
			}
		}
		return path;
	}

	public boolean isCombinedSetValue()
	{
		return combinedSetValue;
	}

	public boolean subFrameAllowed()
	{
		return allowInSubFrame;
	}

	public void forceMessagesToMainPage(boolean forceMain)
	{
		messagesOnMainPage = forceMain;
	}

	/**
	 * One-shot flag: reading it resets it to false.
	 */
	public boolean getForceMessagesToMainPage()
	{
		boolean forceMain = messagesOnMainPage;
		messagesOnMainPage = false;
		return forceMain;
	}

	public void setAdvancedLongOp(boolean advanced)
	{
		advancedLongOp = advanced;
	}

	public boolean isAutomationOn()
	{
		return automationOn;
	}

	public void turnAutomationOn()
	{
		automationOn = true;
	}

	/**
	 * Zero records throws "norecord". Exactly one record switches to the insert tab, but only from
	 * the list tab. Two or more records switch to the list tab.
	 */
	static public void checkResults(DataBean results, WebClientSession clientSession, AppInstance app) throws MXException, RemoteException
	{
		if (results.getMbo(0) == null)
		{
			throw new MXApplicationException("system", "norecord");
		}
		else if (results.getMbo(0) != null && results.getMbo(1) == null)
		{
			if (app.onListTab())
			{		
				clientSession.queueEvent(new WebClientEvent("gototab", clientSession.getCurrentAppId(), "insert", clientSession));
			}
		}
		else
		{
			clientSession.queueEvent(new WebClientEvent("gototab", clientSession.getCurrentAppId(), "list", clientSession));
		}
	}

	/**
	 * Locks the owning document so edits to the same DOM run one at a time. The swap happens only
	 * when no revise button is present yet, so repeated calls do not insert duplicates. If no
	 * qbeclear button exists, parent stays null and the dialog is returned unchanged.
	 */
	public Element replaceQbeclearButton(Element dialogElement)
	{
		Node appDefaultElement = WebClientRuntime.getWebClientRuntime().getLibraryDescriptor("library", this).getElement("qbe_restoreappdefault_button");
		Node reviseElement = WebClientRuntime.getWebClientRuntime().getLibraryDescriptor("library", this).getElement("qbe_revisebutton");
		Node qbeclearNode = null;
		Node parent = null;
		Node reviseNode = null;
		synchronized (dialogElement.getOwnerDocument())
		{
			// remove qbeclear button and replace with revise and restore
			// defaults
			NodeList pushbuttons = dialogElement.getElementsByTagName("pushbutton");
			for (int i = 0; i < pushbuttons.getLength(); i++)
			{
				Element pushbutton = (Element) pushbuttons.item(i);
				if (pushbutton != null)
				{
					Attr mxeventattr = pushbutton.getAttributeNode("mxevent");
					if ((mxeventattr != null) && (mxeventattr.getValue().equals("qbeclear")))
					{
						// getting qbeclear button
						qbeclearNode = pushbuttons.item(i);
						parent = pushbutton.getParentNode();
					}
					Attr mxmenutypeattr = pushbutton.getAttributeNode("menutype");
					if ((mxmenutypeattr != null) && (mxmenutypeattr.getValue().equals("SEARCHMOREREVISE")))
					{
						// setting revise
						reviseNode = pushbuttons.item(i);
					}
				}
			}
			if (reviseNode == null && parent != null && reviseElement != null && appDefaultElement != null)
			{
				// The library nodes belong to another document, so they are imported before
				// insertion.
				Node newappDefaultNode= parent.getOwnerDocument().importNode(appDefaultElement, true);
				Node newreviseNode= parent.getOwnerDocument().importNode(reviseElement, true);
				parent.insertBefore(newappDefaultNode, qbeclearNode);
				parent.insertBefore(newreviseNode, qbeclearNode);
				parent.removeChild(qbeclearNode);
			}
		}
		return dialogElement;
	}

	/**
	 * Only an empty string removes the more-info button; null takes the insert path. The insert
	 * point is the dialogclose button, and nothing is inserted when that button is absent.
	 */
	public Element addMoreinfoButton(Element dialogElement, String value)
	{   
		Node moreinfoButton=null;
		synchronized (dialogElement.getOwnerDocument()) {
			//  find the ok button and any existing more help button
			NodeList pushbuttons = dialogElement.getElementsByTagName("pushbutton");
			Node okNode=null;
			Node parent=null;
			for (int i = 0; i < pushbuttons.getLength(); i++) {
				Element pushbutton = (Element)pushbuttons.item(i);
				if(pushbutton!=null) {
					Attr mxeventattr = pushbutton.getAttributeNode("mxevent");
					if ((mxeventattr != null)) {
						if ((mxeventattr.getValue().equals("dialogclose"))) { //setting ok
							okNode=pushbuttons.item(i);
							parent=pushbutton.getParentNode();
						}
						else if(mxeventattr.getValue().equals("morefieldhelp")) {     //setting help
							moreinfoButton=pushbuttons.item(i);
						}
					}
				}
			}
			if("".equals(value)) {//value is empty, remove button
				if(parent!=null && moreinfoButton != null) {
					parent.removeChild(moreinfoButton);
				}
				return dialogElement;
			}
			else {
				Node morehelpElement= WebClientRuntime.getWebClientRuntime().getLibraryDescriptor("library", this).getElement("fieldhelp_b1");
				if(morehelpElement!=null && parent!=null) {
					morehelpElement.getAttributes().getNamedItem("value").setNodeValue(value);
					parent.insertBefore(morehelpElement, okNode);
				}
			}
		}
		return dialogElement;
	}

	public boolean isMaximoOrTivoliBrand() throws MXException, RemoteException
	{
		int branding = getMXSession().getBranding();

		// Branding 0 is treated as 3. Only 1 or 3 count as true.
		if (branding == 0)
			branding = 3;

		if (branding == 1 || branding == 3)
		{
			return true;
		}
		return false;
	}

	public void killPopup(boolean killIt)
	{
		getCurrentPage();
		if(killIt && getCurrentPage()!=null && (getCurrentPage().getType().equals("popup") || getCurrentPage().getType().equals("messagebox")))
			getCurrentApp().popPage(null, false);
		// Recorded even when no popup was popped.
		killPop = killIt;
	}

	/**
	 * Never kills during a HIGHASYNC request. Otherwise it kills a popup or messagebox on menu
	 * events, or when the event target is neither a component nor a control on that page.
	 */
	public void killPopup(WebClientEvent event)
	{
		PageInstance currentPage = getCurrentPage();
		if (getCurrentPage() != null && (getCurrentPage().getType().equals("popup") || getCurrentPage().getType().equals("messagebox")) && requestType != RequestType.HIGHASYNC)
		{
			String eventType = event.getType();
			String targetId = event.getTargetId();
			// kill on menu events or when the event target is not on the popup
			if (eventType.equals("showmenu") || eventType.toLowerCase().equals("showmenubarmenu") || (currentPage.getComponentInstance(targetId) == null && currentPage.getControlInstance(targetId) == null))
			{
				killPopup(true);
			}
		}
	}

	public boolean wasPopupKilled()
	{
		return killPop;
	}

	//external communications "where are you", used to construct local urls
	public String getMaximoRequestURI()
	{
		try
		{
			String requestURI = getRequest().getRequestURI().toString();
			String baseURL = getMaximoBaseURL();
			return baseURL + requestURI;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	//external communications "where are you", used to construct local urls
	public String getMaximoRequestURL()
	{
		return WebClientRuntime.getMaximoRequestURL(getRequest());
	}

	//external communications "where are you", used to construct local urls
	public  String getMaximoRequestContextURL()
	{
		// Cached from the first request that asks, then reused for the session's life.
		if (maximoContextUrl == null)
		{
			maximoContextUrl = WebClientRuntime.getMaximoRequestContextURL(getRequest());
		}
		return maximoContextUrl;
	}

	//external communications "where are you", used to construct local urls
	public String getMaximoBaseURL()
	{
		if (maximoBaseUrl == null)
		{
			maximoBaseUrl = WebClientRuntime.getMaximoBaseURL(getRequest());
		}
		return maximoBaseUrl;
	}

	public String getDefautlFormat()
	{
		return defaultFormat;
	}

	public void setDefautlFormat(String defaultFormat)
	{
		this.defaultFormat = defaultFormat;
	}

	//external communications "got any images loaded yet"
	public boolean wereImagesPreLoaded()
	{
		// An empty skin name is tracked under "classic". wereImagesPreLoaded and
		// setImagesPreLoaded both use this key rule.
		String sName = getSkinName();
		if (sName.length() == 0)
			sName = "classic";
		if( cachedSkins.get(sName) == null )
			return false;
		return true;
	}

	public void setImagesPreLoaded(boolean pre)
	{
		String sName = getSkinName();
		if (sName.length() == 0)
			sName = "classic";
		if( pre )
			cachedSkins.put(sName, "true");
		else
			cachedSkins.remove(sName);
	}

	/**
	 * Returns a copy, so callers cannot change the stored stamp. This needs timeStamp to have been
	 * set, or clone fails on null.
	 */
	public java.util.Date lastAccessed()
	{
		synchronized (closeLock)
		{
			return (Date) timeStamp.clone();
		}
	}

	public void stamp()
	{
		synchronized (closeLock)
		{
			timeStamp = new Date();
		}
	}

	// UI session cleanup logic
    private Object closeLock = new Object();
	/**
	 * Sets a tenant context only if none is active on entry and user info exists. Clears the
	 * context afterwards whenever none was active on entry, so a caller's existing context is left
	 * untouched.
	 */
	void close()
	{
	    if (MXServer.isMTEnabled())
	    {
	        int oldContext = MXServer.getTenantContext(false);
	        if (oldContext == -1 && mxSession != null && mxSession.getUserInfo() != null)
	            MXServer.setTenantContext(mxSession.getUserInfo());
            try
	        {
	            closeInternal();
	        }
	        finally 
	        {
	            if (oldContext == -1)
	                MXServer.clearTenantContext();
	        }
	    }
	    else
	        closeInternal();
	     
	}
	
	/**
	 * The closed flag is tested and set under closeLock, so only the first call does the cleanup
	 * and every later call returns at once. The rest runs outside the lock, after valid has
	 * already turned false.
	 */
	private void closeInternal()
	{
	    synchronized (closeLock)
        {
	        if (closed)
	           return;
            valid = false;
            closed = true;        
        }
	    if (uiSessionLogger.isDebugEnabled())
             uiSessionLogger.debug("UI session " + factoryId + " (uisessionid=" + uiSessionID + ") closed.");
	    // A failure while clearing the stack is only printed, so the field resets below still run.
	    try
	    {	            
	    	clearStack();
	    }
	    catch (Throwable t)
	    {
	        t.printStackTrace();
	    }	    
	    if (asyncManager!=null) {
	    	asyncManager.cleanUp();
	    }
	    asyncManager = null;
	    httpSession = null;
	    request = null;
	    response = null;
	    mxSession = null;
	    moduleMap = null;
	    userApps = null;
	    maxAppsSet = null;
	    sysOptionMap = null;
	    reportsMap = null;
	    appStack = null;
	    eventQueue = null;
	    currentEvent = null;
	    originalEvent = null;
	    currentEventHandler = null;
	    warningList = null;
	    maxMessageMboSet = null;
	    spellSessionAdapter = null;
	    pausedQueue = null;
	    // messageBoxQueue is final, so it is emptied rather than nulled.
	    messageBoxQueue.clear();
	    runnableObj = null;
	    adaptorInstance = null;
	    director = null;
	    origSession = null;
	    systemEventHandler = null;
	    designModeWebClientSession = null; 
	    designmode = false; 
	    webReplayEnabled = false;
	    cachedSkins = null;
	    uiSessionLogger = null;
	    startCenterCacheMap = null;
	    conditionalUIHelper = null;
	    sfExceptionInfo = null;
	    exceptionInfo = null;
	    questionInfo = null;
	    warningInfo = null;
	    errorIconJSON = null;
	    menusCached = false;
	    handledEvents.clear();
	}
	
	public String getFactoryId()
	{
		return this.factoryId;
	}
	
	public Object getStartCenterCache(String key)
	{
		Object obj = startCenterCacheMap.get(key);
		return obj;
	}

	public void setStartCenterCache(String key, Object obj)
	{
		// Null keys or values are ignored rather than stored.
		if (key != null && obj != null)
		{
			startCenterCacheMap.put(key, obj);
		}
	}
	/**
	 * Also resets the portlet layout and every "PORTLETCHACHE_" entry.
	 */
	public void resetStartCenterCache()
	{
		startCenterCacheMap.remove("StartCenterListCache");
		startCenterCacheMap.remove("CURRENTSTARTCENTERUID");
		resetPortletCaches();
	}
	public void resetPortletCaches()
	{
		startCenterCacheMap.remove("PortletlLayoutCache");
		startCenterCacheMap.remove("PortletlLayoutCacheUID");
		clearPortletCacheSelectively("PORTLETCHACHE_");
	}
	public void clearPortletCacheSelectively(String prefix)
	{
		// Clear out the portlet specific cache for all portlets cached so far for a given User
		HashSet<String> keys = new HashSet<String>(startCenterCacheMap.keySet());
		for (Iterator<String> caches = keys.iterator(); caches.hasNext();)
		{
			boolean removeCache = false;
			String cacheId = caches.next();
			if (cacheId.startsWith(prefix))
			{
				removeCache = true;
			}
			// Checks containsKey because the entry may already be gone by the time it is reached.
			if (removeCache && startCenterCacheMap.containsKey(cacheId))
			{
				startCenterCacheMap.remove(cacheId);
				if (this.getDebug())
				{
					LoggingUtils.logConsoleMessages(0,"***StartCenter Debug : Clearing out portlet specific cache "+cacheId);
				}
			}
		}
	}
	/**
	 * Every key containing "kpi" is cast to a Vector of Hashtables that each carry "kpiid". Any
	 * other value under such a key throws here.
	 */
	@SuppressWarnings("unchecked")
	public void clearPortletCacheOnKPIChange(String kpiName)
	{
		HashSet<String> keys = new HashSet<String>(startCenterCacheMap.keySet());
		for (Iterator<String> caches = keys.iterator(); caches.hasNext();)
		{
			String cacheId = caches.next();
			// cacheId would look like kpilistcfg_1$AUTORECAT or gaugecfglist_1$PM_GAUGE
			if (cacheId.indexOf("kpi") > -1)
			{
				Vector<Hashtable<String, ?>> data = (Vector<Hashtable<String, ?>>) startCenterCacheMap.get(cacheId);
				int len = data.size();
				for (int i = 0; i < len; i++)
				{
					Hashtable<String, ?> kpi = data.elementAt(i);
					if (kpi.get("kpiid").toString().equals(kpiName))
					{
						startCenterCacheMap.remove(cacheId);
					}
				}

			}
		}
	}
	
		/**
		 * Keys ending in "replistcfg" are cast to a NavigableMap of entries numbered from 1
		 * upward. The scan stops at the first missing number, so entries after a gap are never
		 * checked.
		 */
		public void clearPortletCacheOnReportChange(String reportId) throws MXException {
		HashSet<String> keys = new HashSet<String>(startCenterCacheMap.keySet());
		for (Iterator<String> caches = keys.iterator(); caches.hasNext();)
		{
			String cacheId = caches.next();
			if (cacheId.endsWith("replistcfg")) {
				NavigableMap<Integer, Object> data = (NavigableMap<Integer, Object>) startCenterCacheMap.get(cacheId);
				int i=0;	
				while (true) {
					Object obj = data.get(i + 1);
					if (obj != null){
						if(obj instanceof HashMap){
							Map<String,String> al = (HashMap<String,String>) obj;
							String repNum = al.get("report.reportnum");
							String repApp = al.get("appname");
							String repName = al.get("reportname");
							// Builds "name$app$num", e.g. "WOLIST$WOTRACK$123", to compare against
							// reportId. A match drops both the list entry and its "_start"
							// companion. Values that are not a HashMap are skipped.
							String repvalue = repName + "$" + repApp + "$" + repNum;
							if (repvalue.equals(reportId)) {
								startCenterCacheMap.remove(cacheId);
								startCenterCacheMap.remove(cacheId+"_start");
							}
						}
					}	
					else {
						break;
					}
					i++;
				}
			}
		}
	}
	
	public void clearStartCenterCache(String key)
	{
	    startCenterCacheMap.remove(key);
	}
	public boolean hasStartCenterCache(String key)
	{
		return startCenterCacheMap.containsKey(key);
	}

	/**
	 * Accessibility mode turns async off even when it is enabled.
	 */
	public boolean isAsyncEnabled()
	{
		return ( asyncEnabled && !accessibilityMode );
	}

	/**
	 * In design mode the designer's manager is returned in place of this session's.
	 */
	public AsyncRequestManager getAsyncRequestManager()
	{
		if( designmode )
			return getDesignerAsyncRequestManager();
		return asyncManager;
	}

	public void performApplink( boolean canApplink )
	{
		performApplink = canApplink;
	}

	public boolean canPerformApplink()
	{
		return performApplink;
	}

	/**
	 * Render fires once per allowRender and clears the flag first. A pending long operation,
	 * status 1, is started only after that render.
	 */
	public void processRender()
	{
		if( allowRender )
		{
			allowRender = false;
			this.handleEvent(new WebClientEvent("render", this.getCurrentApp().getId(), this.getCurrentEvent(), this));
		}

		if((runnableObj != null) && (runnableObj.getLongOpStatus() == 1))
		{
			runnableObj.startLongOp();
		}
	}

	public int getDebugDockLeft()
	{
		return debugDockLeft;
	}

	public int getDebugDockTop()
	{
		return debugDockTop;
	}

	public double getIEVersion()
	{
		return IEVersion;
	}


    public void setInFrameset(boolean isInFrameset)
    {
        inFrameset = isInFrameset;
    }
    
    public boolean isInFrameset()
    {
        return inFrameset;
    }

    
	public boolean canUseStaticIds()
	{
		return WebClientRuntime.getWebClientRuntime().canUseStaticIds();
	}

	/**
	 * Builds the image source path for the current skin, using the RTL folder for Arabic and Hebrew.
	 * @return image source path
	 */
	public String getImageSourcePath()
	{
		// Unlike getWebClientURL, this reads the property on every call and caches nothing. RTL
		// here depends only on language codes AR and HE, not on the alignment setting.
		boolean useAbsPath = Boolean.parseBoolean(WebClientRuntime.getWebClientProperty("webclient.useabsoluteimagepath"));
		StringBuilder path = new StringBuilder();
		if (getTipPortalMode())
			path.append("../MaximoIntegration/webclient");
		else if (useAbsPath)
			path.append(getMaximoRequestContextURL()).append("/webclient");
		else
			path.append("../webclient");

		path.append('/').append(getSkin()).append("images/");

		String langcode = getUserInfo().getLangCode();
		if (langcode.equalsIgnoreCase("AR") || langcode.equalsIgnoreCase("HE"))
			path.append("rtl/");
		path.append(getImagePath());

		return path.toString();
	}
	
	public String getDialogIcon(String suffix)
	{
		// Null or any unknown suffix gives the information icon.
		String dialogicon = "st_MessageInformation.png"; // always default
		if ("E".equals(suffix)) {
			dialogicon = "st_MessageCritical.png";
		}
		else if ("W".equals(suffix)) {
			dialogicon = "st_MessageWarning.png";
		}
		else if ("Q".equals(suffix)) {
			dialogicon = "st_MessageQuestion.png";
		}
		return dialogicon;
	}
	
	/**
	 * Each info is created on first use and then reused. Smartfill, error and question share the
	 * "container_exception" message.
	 */
	public ContainerErrorInfo getWarningInfo()
	{
		if (warningInfo == null) {
			warningInfo = new ContainerErrorInfo("warning", getMessage("async", "container_warning"));
		}
		return warningInfo;
	}

	public ContainerErrorInfo getSmartFillExceptionInfo()
	{
		if (sfExceptionInfo == null) {
			sfExceptionInfo = new ContainerErrorInfo("smartfill", getMessage("async", "container_exception"));
		}
		return sfExceptionInfo;
	}

	public ContainerErrorInfo getExceptionInfo()
	{
		if (exceptionInfo == null) {
			exceptionInfo = new ContainerErrorInfo("error", getMessage("async", "container_exception"));
		}
		return exceptionInfo;
	}
	
	public ContainerErrorInfo getQuestionInfo()
	{
		if (questionInfo == null) {
			questionInfo = new ContainerErrorInfo("question", getMessage("async", "container_exception"));
		}
		return questionInfo;
	}
}
