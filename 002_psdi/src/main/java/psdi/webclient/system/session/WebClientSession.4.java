package psdi.webclient.system.session;

import java.io.IOException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TimeZone;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingListener;
import psdi.app.signature.MaxAppsInfo;
import psdi.app.signature.SignatureCache;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.ProfileRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.webclient.beans.common.SpellingSessionAdapter;
import psdi.webclient.controls.Messagebox;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.EventQueue;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.LoggingUtils;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.serviceability.SessionServiceability;

public class WebClientSession implements HttpSessionBindingListener {

	private HttpServletRequest request;

	private HttpServletResponse response;

	private transient EventQueue eventQueue;

	private transient WebClientEvent currentEvent;

	private transient WebClientEvent originalEvent;

	private transient ControlInstance currentEventHandler;

	private int eventState = 1;

	public final SessionServiceability serviceability = new SessionServiceability(this);

	boolean perfStat = false;

	private transient ArrayList<MXException> warningList;

	private transient MboSetRemote maxMessageMboSet;

	private transient SpellingSessionAdapter spellSessionAdapter;

	public final class Alignment {

		private static final String LEFT = "left";

		private static final String RIGHT = "right";

		private static final String RTL = "rtl";

		private static final String LTR = "ltr";

		/**
		 * Only AR and HE are laid out right to left, and begin and end swap to "right" and "left".
		 */
		public Alignment(String langcode) {
			if (langcode.equalsIgnoreCase("AR") || langcode.equalsIgnoreCase("HE")) {
				ltr = false;
				begin = RIGHT;
				end = LEFT;
			}
			else
			{
				ltr = true;
				begin = LEFT;
				end = RIGHT;
			}
			rtl = (!ltr);
			direction = rtl ? RTL : LTR;
		}

		public final boolean ltr;

		public final boolean rtl;

		public final String begin;

		public final String end;

		public final String direction;

		/**
		 * Only "left" and "right" (any case) are swapped, so reverse("Right") gives "left"; null
		 * or any other value is returned unchanged.
		 */
		public String reverse(String align) {
			if (align != null) {
				if (align.equalsIgnoreCase(RIGHT)) {
					return LEFT;
				}
				else if (align.equalsIgnoreCase(LEFT)) {
					return RIGHT;
				}
			}
			return align;
		}
	}

	public static enum RequestType {
		SYNC, ASYNC, HIGHASYNC, NORENDER;
		public static RequestType valueFor(String type) {
			return valueOf(type.toUpperCase());
		}
	}

	private transient RequestType requestType = RequestType.SYNC;

	private transient Map<WebClientEvent, Long> handledEvents = new LinkedHashMap<WebClientEvent, Long>();

	public void setCurrentEvent(WebClientEvent event) {
		// The handling flag is cleared on the outgoing event before it is set on the new one, so
		// only one event is marked as handled at a time.
		serviceability.requests.setHandling(currentEvent, false);
		currentEvent = event;
		serviceability.requests.setHandling(event, true);
	}

	public WebClientEvent getCurrentEvent() {
		return currentEvent;
	}

	/**
	 * Returns the most recently inserted key of handledEvents, since LinkedHashMap keeps insertion
	 * order; with none handled it falls back to the current event.
	 */
	public WebClientEvent getFirstHandledEvent() {
		List<WebClientEvent> listEvents = new ArrayList(handledEvents.keySet());
		return (listEvents.size() > 0) ? listEvents.get(listEvents.size() - 1) : getCurrentEvent();
	}

	public WebClientEvent getOriginalEvent() {
		return originalEvent;
	}

	public void setEventState(int state) {
		eventState = state;
	}

	public int getEventState() {
		return eventState;
	}

	public ControlInstance getCurrentEventHandler() {
		return currentEventHandler;
	}

	public void setCurrentEventHandler(ControlInstance eventHandler) {
		currentEventHandler = eventHandler;
	}

	public void setPerfStat(String flag) {
		// Only the exact value "enabled" turns statistics on.
		if (flag.equals("enabled")) {
			perfStat = true;
		} else {
			perfStat = false;
		}
	}

	public boolean getPerfStat() {
		return perfStat;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public RequestType getRequestType() {
		return requestType;
	}

	/**
	 * A missing or empty "requesttype" gives SYNC; an unrecognized value is logged and also gives
	 * SYNC. Matching ignores case, so "highasync" gives HIGHASYNC.
	 */
	public static RequestType getRequestType(HttpServletRequest request) {
		RequestType requestType = RequestType.SYNC;
		if (request != null) {
			String type = request.getParameter("requesttype");
			if (!WebClientRuntime.isNull(type)) {
				try {
					requestType = RequestType.valueFor(type);
				}
				catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		return requestType;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
		// The request type is recomputed for every request that is set.
		requestType = getRequestType(request);		
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	public MXSession createMXSession() {
		MXSession s = MXSession.getSession();
		s.setUserName("demo_user");
		s.setPassword("PASSWORD_PLACEHOLDER");
		s.setHost("/MXServer");
		// A failed connect is only logged, and the unconnected session is still returned.
		try {
			s.connect();
		} catch (Exception e) {
			e.printStackTrace();
			LoggingUtils.logConsoleMessages(0, e.getMessage());
		}
		return s;
	}

	public boolean hasWarnings() {
		// While an advanced long operation runs, its status is polled before the warning list is
		// checked.
		if (advancedLongOp) {
			runnableObj.getLongOpStatus();
		}
		return warningList != null && !warningList.isEmpty();
	}

	public ArrayList<MXException> getWarnings() {
		if (warningList == null) {
			warningList = new ArrayList<MXException>();
		}
		return warningList;
	}

	public void addWarning(MXException e) {
		if (e == null)
			return;
		if (warningList == null) {
			warningList = new ArrayList<MXException>();
		}
		warningList.add(e);
	}

	public List<MXException> removeWarnings() {
		// Hands the list to the caller and clears it, so each warning is returned once; the result
		// is null when none were added.
		List<MXException> returnList = warningList;
		warningList = null;
		return returnList;
	}

	public void addWarnings(List<MXException> warningList) {
		if (warningList != null) {
			if (this.warningList == null) {
				// The first batch is copied, so later additions do not change the caller's list.
				this.warningList = new ArrayList<MXException>(warningList);
			} else {
				this.warningList.addAll(warningList);
			}
		}
	}

	/**
	 * Each branch that sends a redirect returns null, so callers must not dispatch an event when
	 * this returns null. Order matters: the configured start page wins first, then a one-time
	 * "maximoxurl" from the HTTP session, then the resolved start app.
	 */
	public WebClientEvent getLoginEvent() throws IOException {
		HttpServletRequest request = getRequest();
		HttpServletResponse response = getResponse();

		boolean hiddenFrame = Boolean.valueOf(request.getParameter("hiddenframe"));
		WebClientEvent event = null;
		String requestMaximoURL = getMaximoRequestURL();

		if (hiddenFrame) {
			event = new WebClientEvent("startcenter",
					getCurrentApp().getId(), null, this);
		} else {
			String startpage = WebClientRuntime.getWebClientProperty(
					"webclient.startpage");
			if (startpage != null) {
				String url = new URL(new URL(requestMaximoURL), startpage)
						.toString();
				url += "?" + getUISessionUrlParameter();
				if (hiddenFrame) {					
					response.getWriter().println("<SCRIPT>");
					response.getWriter().println("parent.document.location=\"" + url + "\"");
					response.getWriter().println("</SCRIPT>");
				} else {
					response.sendRedirect(url);
				}
				return null;
			}

			String maximoxURL = (String) request.getSession().getAttribute(
					"maximoxurl");
			if (maximoxURL != null) {
				// The attribute is removed before redirecting so the redirect happens only once
				// per session.
				request.getSession().removeAttribute("maximoxurl");
				response.sendRedirect(maximoxURL);
				return null;
			}

			String startapp = WebClientRuntime.getWebClientProperty(
					"webclient.startapp", "startcntr");

			// The user's default start app overrides the "webclient.startapp" property (default
			// "startcntr"). If that app's type is WC or APP and mxe.x_context is set, the user is
			// redirected there instead of loading it.
			String defaultStartApp = getDefaultStartApp();
			if (defaultStartApp != null) {
				startapp = defaultStartApp;
				try {
					MaxAppsInfo appsinfo = ((SignatureCache) MXServer
							.getMXServer().getFromMaximoCache("SIGNATURE"))
							.getMaxAppsCache(startapp);
					if (appsinfo.getAppType().equals("WC")
							|| appsinfo.getAppType().equals("APP")) {
						String prop = MXServer.getMXServer().getProperty(
								"mxe.x_context");
						if (prop != null) {
							response.sendRedirect(prop);
							return null;
						}
					}
				} catch (MXException e)
				{
					e.printStackTrace();
				}
			}

			HttpSession session = getHttpSession();
			Set<String> appList = getUserApps();
			// The start app is compared in upper case. Without access, the sign-out message and
			// origin URL go into the HTTP session for the logout page, and the CSRF token is
			// appended only when mxe.webclient.checkCSRFOnLogout is "1".
			if (!appList.contains(startapp.toUpperCase())) {
				String gotoPage = WebClientRuntime.getWebClientProperty(
						"webclient.logoutpage", "none");
				String url = new URL(new URL(requestMaximoURL), gotoPage)
						.toString();
				url += "?" + getUISessionUrlParameter();
				if ("1".equals(MXServer.getMXServer().getProperty(
						"mxe.webclient.checkCSRFOnLogout")))
					url += getCSRFTokenParameter();
				session.setAttribute("signoutmessage", getMessage(
						"jspmessages",
						"noaccesstostartctr",
						new String[] { getAppDesc(startapp) }));
				session.setAttribute("signoutfrom", requestMaximoURL);
				response.sendRedirect(url);
				return null;
			}

			event = new WebClientEvent("loadapp", null, startapp, this);
		}

		return event;
	}

	public Locale getLocale() {
		return getUserInfo().getLocale();
	}

	private transient Alignment alignment;

	public Alignment getAlignment() {
		if (alignment == null) {
			alignment = new Alignment(getMXSession().getUserInfo()
					.getLangCode());
		}
		return alignment;
	}

	public String getHelpLangCode() {
		String langcode = getUserInfo().getLangCode();
		// ZH maps to zh_CN and ZHT to zh_TW; PT uses the mxe.portuguese.langcode property,
		// defaulting to PT.
		if (langcode.equalsIgnoreCase("ZH")) {
			langcode = "zh_CN";
		}

		if (langcode.equalsIgnoreCase("ZHT")) {
			langcode = "zh_TW";
		}
		if (langcode.equalsIgnoreCase("PT")) {
			langcode = WebClientRuntime.getWebClientSystemProperty(
					"mxe.portuguese.langcode", "PT");
		}

		return langcode;

	}

	public TimeZone getTimeZone() {
		return getUserInfo().getTimeZone();
	}

	public void setTimeZone(String strTimeZone) throws RemoteException,
			MXException {
		getUserInfo().setTimeZone(strTimeZone);
	}

	public UserInfo getUserInfo() {
		MXSession s = getMXSession();
		if (s != null) {
			return s.getUserInfo();
		}
		return null;
	}

	public String getUserLanguageCode() {
		String langCode = null;
		MXSession mxs = getMXSession();
		if ((mxs != null) && mxs.isConnected()) {
			langCode = mxs.getUserInfo().getLangCode();
		}
		// Null when there is no connected session; otherwise lower case, so "EN" gives "en".
		return (langCode != null) ? langCode.toLowerCase() : langCode;
	}

	public MboSetRemote getMaxMessageMboSetRemote() {
		return maxMessageMboSet;
	}

	public void setMaxMessageMboSetRemote(MboSetRemote setmboSet) {
		maxMessageMboSet = setmboSet;
	}

	public Set<String> getUserApps() {
		try {
			// The app set is cached after the first successful load; if no session exists or the
			// lookup fails it stays null and is retried on the next call.
			if (userApps == null) {
				MXSession mxs = getMXSession();
				if (mxs != null) {
					ProfileRemote profile = mxs.getProfile();
					userApps = profile.getApps();
				}
			}
		} catch (MXException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return userApps;
	}

	public String getOriginalApp(String currentApp) {
		String origApp = null;
		MXSession mxs = getMXSession();
		if (mxs != null) {
			try {
				MboRemote app;
				if (maxAppsSet == null) {
					maxAppsSet = mxs.getMboSet("MAXAPPS");
				}
				for (app = maxAppsSet.moveFirst(); app != null; app = maxAppsSet
						.moveNext()) {
					String compAppId = app.getString("APP");
					if (compAppId.equalsIgnoreCase(currentApp)) {
						origApp = app.getString("originalapp");
						break;
					}
				}
			} catch (MXException e) {
				e.printStackTrace();
			} catch (RemoteException e) {
				e.printStackTrace();
			} finally {
				try {
					// The cursor is reset even after a failure so later lookups sharing maxAppsSet
					// start from a clean state.
					maxAppsSet.reset();
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (MXException e) {
					e.printStackTrace();
				}
			}
		}
		return origApp;
	}

	public String getAppDesc(String appId) {
		String langCode = getUserInfo().getLangCode();
		String appDesc = "";
		// In multi-tenant mode the tenant id is appended with "_" before the cache lookup. Returns
		// an empty string when there is no session.
		if (WebClientRuntime.isMTEnabled()) {
			appId = appId + "_" + WebClientRuntime.getMTtenantId();
		}
		MXSession mxs = getMXSession();
		if (mxs != null) {
			appDesc = WebClientRuntime.getAppDescFromCache(appId, mxs,
					langCode);
		}
		return appDesc;
	}

	public Set<String> getClonedApps(String originalApp) {
		Set<String> clones = null;
		MXSession mxs = getMXSession();
		if (mxs != null) {
			try {
				if (maxAppsSet == null) {
					maxAppsSet = mxs.getMboSet("MAXAPPS");
				}
				MboRemote app = maxAppsSet.moveFirst();
				while (app != null) {
					String compAppId = app.getString("originalApp");
					if (compAppId.equalsIgnoreCase(originalApp)) {
						// Returns null, not an empty set, when no app was cloned from the given
						// one.
						if (clones == null) {
							clones = new HashSet<String>();
						}
						clones.add(app.getString("app"));
					}
					app = maxAppsSet.moveNext();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (MXException e) {
				e.printStackTrace();
			} finally {
				try {
					maxAppsSet.reset();
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (MXException e) {
					e.printStackTrace();
				}
			}
		}
		return clones;
	}

	/**
	 * Follows the originalapp chain upward, restarting the scan at each step; for A cloned from B
	 * cloned from C, asking for A yields {B, C}. Returns null, not an empty set, when the app has
	 * no parent or is not found.
	 */
	public Set<String> getOriginalApps(String currentApp) {
		Set<String> parents = null;
		MXSession mxs = getMXSession();
		if (mxs != null) {
			try {
				if (maxAppsSet == null) {
					maxAppsSet = mxs.getMboSet("MAXAPPS");
				}
				MboRemote app = maxAppsSet.moveFirst();
				while (app != null) {
					String compAppId = app.getString("app");
					if (compAppId.equalsIgnoreCase(currentApp)) {
						if (!app.isNull("originalapp")) {
							if (parents == null) {
								parents = new HashSet<String>();
							}
							parents.add(app.getString("originalapp"));
							currentApp = app.getString("originalapp");
							// restart the search for the parent of the found app
							app = maxAppsSet.moveFirst();
						} else {
							break;
						}
					} else {
						app = maxAppsSet.moveNext();
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (MXException e) {
				e.printStackTrace();
			} finally {
				try {
					maxAppsSet.reset();
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (MXException e) {
					e.printStackTrace();
				}
			}
		}
		return parents;
	}

	public String getAppMainTable(String currentApp) {
		String mainTable = null;
		MXSession mxs = getMXSession();

		if (mxs != null) {
			try {
				if (maxAppsSet == null) {
					maxAppsSet = mxs.getMboSet("MAXAPPS");
				}
				MboRemote app = maxAppsSet.moveFirst();
				while (app != null) {
					String compAppId = app.getString("APP");
					if (compAppId.equalsIgnoreCase(currentApp)) {
						mainTable = app.getString("maintbname");
						break;
					}
					app = maxAppsSet.moveNext();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (MXException e) {
				e.printStackTrace();
			} finally {
				try {
					maxAppsSet.reset();
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (MXException e) {
					e.printStackTrace();
				}
			}
		}
		return mainTable;
	}

	private Set<String> userApps;// current set of apps user can
											// access

	private transient MboSetRemote maxAppsSet;

	public SpellingSessionAdapter getSpellSessionAdapter() {
		return spellSessionAdapter;
	}

	public void setSpellSessionAdapter(
			SpellingSessionAdapter spellSessionAdapter) {
		this.spellSessionAdapter = spellSessionAdapter;
	}

	private transient EventQueue pausedQueue;

	/**
	 * The messageBoxQueue holds the messages that are to be displayed to the
	 * user. While this queue is not empty the event queue is "paused" (its
	 * events are collected in a pausedQueue). Once the messageBoxQueue is empty
	 * the event queue can be unpaused, and events continue to process as
	 * normal.
	 */
	private final Queue<Map<String, String>> messageBoxQueue = new LinkedList<Map<String, String>>();

	/*
	 * These methods are used to pause and resume the event queue
	 */
	public void pauseQueue() {
		// A fresh paused queue is created on each call, and every pending event is moved into it,
		// leaving eventQueue empty.
		pausedQueue = new EventQueue();
		if (eventQueue != null) {
			while (eventQueue.hasMoreEvents()) {
				pausedQueue.push(eventQueue.pop());
			}
		}
	}

	public boolean isQueuePaused() {
		// Paused only while messages are waiting and the current page is not itself a Messagebox,
		// so the box being shown can still receive events.
		return !(getCurrentPage() instanceof Messagebox)
				&& !messageBoxQueue.isEmpty();
	}

	public void unPauseQueue() {
		if (pausedQueue != null) {
			// no more messages to display, so unpause the queue
			if (messageBoxQueue.isEmpty()) {
				while (pausedQueue.hasMoreEvents()) {
					eventQueue.push(pausedQueue.pop());
				}
				pausedQueue = null;
			}
		}
	}

	private transient AsyncProcess runnableObj;
	private boolean longOpChecked = true;
	private boolean advancedLongOp = false;

	/**
	 * Starts a long operation task as an asynchronous process and loads the
	 * long operation wait dialog.
	 * 
	 * The first step in this task is to ensure the application has no errors
	 * to display. If it does, execution does not continue and therefore
	 * <code>false</code> is returned.
	 * 
	 * Once the long operation task has completed, calling this method again
	 * does nothing but return true.
	 * 
	 * @param dataSrc
	 *            the data source where the application error can occur
	 * @param event
	 *            the event to be handled by the long operation
	 * @return true if the long operation has completed, otherwise false
	 */
	public boolean runLongOp(DataBean dataSrc, WebClientEvent event) {

		return runLongOp(dataSrc, event, false, "");
	}

	public boolean runLongOp(DataBean dataSrc, WebClientEvent event,
			boolean showMessages, String longOpMessage) {
		// Status 0 means not started and 2 means finished; any other status leaves the task
		// running and returns false so the caller waits.
		switch (getLongOpStatus()) {
		case 0:
			// the long operation has not been started yet
			try {
				// first see if the current app on the client has errors which
				// prevent the execution
				dataSrc.checkForAppError();
			} catch (MXException e) {
				// The event and the session event state are both set to 0 so the task is not
				// started and the caller sees a failed event.
				showMessageBox(e);
				event.setStatus(0);
				setEventState(0);
				return false;
			}
			String eventValue = getCurrentEvent().getValueString();
			if (!showMessages) {
				// An event value of "advancedlongop" forces the message display on even when the
				// caller passed false.
				showMessages = eventValue.equalsIgnoreCase("advancedlongop");
			}
			longOpChecked = false;
			AppInstance app = getCurrentApp();

			// if this is running a long op on the list, then lock the results
			// bean
			if ((app != null) && app.onListTab()) {
				DataBean resultsBean = app.getResultsBean();
				if (resultsBean != null) {
					resultsBean.setAsyncLock(true);
				}
			}
			// create the async process and load the dialog
			runnableObj = new AsyncProcess(this, dataSrc, event);
			// Remembered so hasWarnings polls the async task's status before reading the warning
			// list.
			advancedLongOp = showMessages;
			loadLongOpDialog("longopwait", showMessages,
					longOpMessage);
			break;

		case 2:
			// the long operation task has completed so return true
			return true;

		default:
			break;
		}

		return false;

	}

	public boolean runLongOp(DataBean dataSrc, String method) {
		return runLongOp(dataSrc, method, false, "");
	}

	public boolean runLongOp(DataBean dataSrc, String method,
			boolean showMessages, String longOpMessage) {
		switch (getLongOpStatus()) {
		case 0:
			// the long operation has not been started yet
			try {
				// first see if the current app on the client has errors which
				// prevent the execution
				dataSrc.checkForAppError();
			} catch (MXException e) {
				showMessageBox(e);
				getCurrentEvent().setStatus(0);
				setEventState(0);
				return false;
			}
			String eventValue = getCurrentEvent().getValueString();
			if (!showMessages) {
				showMessages = eventValue.equalsIgnoreCase("advancedlongop");
			}
			longOpChecked = false;
			AppInstance app = getCurrentApp();

			// if this is running a long op on the list, then lock the results
			// bean
			if ((app != null) && app.onListTab()) {
				DataBean resultsBean = app.getResultsBean();
				if (resultsBean != null) {
					resultsBean.setAsyncLock(true);
				}
			}
			// create the async process and load the dialog
			runnableObj = new AsyncProcess(this, dataSrc, method);
			advancedLongOp = showMessages;
			loadLongOpDialog("longopwait", showMessages,
					longOpMessage);
			break;

		case 2:
			// the long operation task has completed so return true
			return true;

		default:
			break;
		}

		return false;

	}

}
