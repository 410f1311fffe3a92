package psdi.webclient.system.session;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.rmi.RemoteException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingListener;
import psdi.security.ProfileRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.util.logging.MXLogger;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.BaseInstance;
import psdi.webclient.system.controller.EventQueue;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.LoggingUtils;
import psdi.webclient.system.runtime.Validation;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.runtime.WebReplayHandler;
import psdi.webclient.system.serviceability.SessionServiceability;

public class WebClientSession implements HttpSessionBindingListener
{
    private HttpServletRequest request;
    private HttpServletResponse response;
    private transient EventQueue eventQueue;
    private transient WebClientEvent originalEvent;
    public final SessionServiceability serviceability = new SessionServiceability(this);
    private transient EventQueue pausedQueue;
    private boolean automationOn;
    private final Queue<Map<String, String>> messageBoxQueue = new LinkedList<>();
    private boolean lightningPortalmode;
    private boolean portalmode;
    private boolean tipportalmode;
    private String uiSessionID;
    private String csrfToken;
    private String csrfTokenParam;
    /**
     * One generator is shared by all sessions for CSRF tokens.
     */
    private static SecureRandom secureRandom = new SecureRandom();
    private boolean combinedSetValue;
    private String factoryId;
    private transient MXLogger uiSessionLogger;
    private transient AsyncRequestManager designerAsyncManager;
    private HashMap<String, Object> attributeValueMap = new HashMap<>();
    private String verticalLabels = "";

    public static enum RequestType {
        SYNC,
        ASYNC,
        HIGHASYNC,
        NORENDER;
        
        /**
         * Matches case-insensitively, so "async" gives ASYNC. An unknown name throws
         * IllegalArgumentException.
         */
        public static RequestType valueFor(String type) { return valueOf(type.toUpperCase()); }
    }

    private transient RequestType requestType = RequestType.SYNC;
    private JSONObject errorIconJSON;
    private transient ConditionalUIHelper conditionalUIHelper;
    private Map<Integer, String> regexPatterns = new HashMap<>();
    private boolean menusCached = false;
    private int systemNavBar = -1;
    /**
     * Durations of events handled in this session, in handling order.
     */
    private transient Map<WebClientEvent, Long> handledEvents = new LinkedHashMap<>();
    private String featurePack = null;
    private boolean localStorage = true;
    private int leftNavWidth = -1;
    private List<String> tempTokens;
    private List<String> retryTokens;

    @SuppressWarnings("unchecked")
    public JSONObject getContainerErrorIconJSON() {
        // Built once per session, with one entry per message type, each holding that type's
        // tooltip and click event.
        if (errorIconJSON == null) {
            errorIconJSON = new JSONObject();

            JSONObject typeObject = new JSONObject();
            typeObject.put("tooltip", getExceptionInfo().getTooltip());
            typeObject.put("event", getExceptionInfo().getImageEvent());
            errorIconJSON.put(getExceptionInfo().getType(), typeObject);

            typeObject = new JSONObject();
            typeObject.put("tooltip", getWarningInfo().getTooltip());
            typeObject.put("event", getWarningInfo().getImageEvent());
            errorIconJSON.put(getWarningInfo().getType(), typeObject);

            typeObject = new JSONObject();
            typeObject.put("tooltip", getQuestionInfo().getTooltip());
            typeObject.put("event", getQuestionInfo().getImageEvent());
            errorIconJSON.put(getQuestionInfo().getType(), typeObject);
            
            typeObject = new JSONObject();
            typeObject.put("tooltip", getSmartFillExceptionInfo().getTooltip());
            typeObject.put("event", getSmartFillExceptionInfo().getImageEvent());
            errorIconJSON.put(getSmartFillExceptionInfo().getType(), typeObject);
        }

        return errorIconJSON;
    }

    public ConditionalUIHelper getConditionalUIHelper()
    {
        if(conditionalUIHelper == null)
            conditionalUIHelper = new ConditionalUIHelper(this);
        return conditionalUIHelper;
    }

    public String toString() {
        return "id: " + uiSessionID + ", appId:" + getCurrentAppId() + ", pageId:" + getCurrentPageId();
    }

    /**
     * Processes a ClientQueue request. A queued request batches multiple event/argument sets coming from one or more
     * components at the same time.
     * 
     * @param currentApp
     *            the application instance the queued events belong to.
     * @param appname
     *            the application name used for performance data.
     * @param clientQueuedEvents
     *            the queued events, one map of event parameters each.
     * @throws ServletException
     * @throws IOException
     */
    private void handleClientSideQueueRequest(AppInstance currentApp, String appname, List<Map<String, Object>> clientQueuedEvents) throws ServletException, IOException {
        combinedSetValue = clientQueuedEvents.size() > 1;

        // trying to set the focus to match the incoming one before processing this batch of events
        // unless, combining setvalues
        int handlerStatus = 2;
        try {
            // An empty list throws here and is caught. The loop below then runs zero times and
            // combinedSetValue stays false.
            String firstEventType = (String) clientQueuedEvents.get(0).get("type");
            // Focus is preset only for a single SYNC event that is not a setvalue.
            if (!combinedSetValue && currentApp != null && requestType == RequestType.SYNC
            && !"setvalue".equalsIgnoreCase(firstEventType))
                setFieldFocus(currentApp.getOrigId(request.getParameter("currentfocus")), true);
        } catch (Exception mex) {
            mex.printStackTrace();
        }

        PageInstance currentPage = getCurrentPage();
        for (Iterator<Map<String, Object>> it = clientQueuedEvents.iterator(); it.hasNext();) {
            // required params for an event
            Map<String, Object> eventMap = it.next();
            String eventType = (String) eventMap.get("type");
            String targetId = (String) eventMap.get("targetId");
            Object value = eventMap.get("value");
            // A null value becomes the string "null" before it is made safe.
            if (!(value instanceof String)) {
                value = String.valueOf(value);
            }
            value = WebClientRuntime.makesafevalue((String) value);
            // optional params for an event
            String eventRequestType = (String) eventMap.get("requestType");
            String additionalEvent = (String) eventMap.get("additonalevent");
            String additionalEventValue = (String) eventMap.get("additonaleventvalue");
            String uniqueid = (String) eventMap.get("uniqueid");

            // Each event is given a request wrapper over its own map before the event is created.
            setRequest(new ClientQueueRequestWrapper(this.request, eventMap));
            WebClientEvent event = createEvent(currentApp, eventType, targetId, value, additionalEvent,
                    additionalEventValue, uniqueid, eventRequestType);

            // This is stored before processing so that processRequestEvent treats this event as
            // the client's original for focus handling.
            originalEvent = event;
            // When no event is created, handlerStatus keeps its value from the previous event, or
            // 2 for the first one.
            if (event != null) {
                event.setEventMap(eventMap);
                handlerStatus = processRequestEvent(currentApp, originalEvent, event, eventType, appname);
            }
            // Stop processing the batch when the handler asks to, when a sync request's event state has been
            // set to 0 (e.g. by warnings or errors), or when the current page has changed.
            if (handlerStatus == 0
                    || (requestType.equals(RequestType.SYNC) && getEventState() == 0)
                    || currentPage != getCurrentPage())
                break;
        }
    }

    private int processRequestEvent(AppInstance currentApp, WebClientEvent originalEvent, WebClientEvent event,
            String eventType, String appname) throws ServletException, IOException {
        int handlerStatus = 2;
        if (event != null) {
            serviceability.requests.setRequestEvent(event, true);

            if (WebReplayHandler.isEnabled()) {
                automationOn = true;
                // When replay handling asks to exit, no event runs and status 2 is returned.
                boolean exit = WebReplayHandler.handleStartupProcessing(this, request, response);
                if (exit) {
                    return handlerStatus;
                }
            }
            eventQueue = getEventQueue();

            String targetId = event.getTargetId();
            // The state is set to 1 before handling so that a handler setting it to 0 ends this
            // loop and the caller's batch.
            setEventState(1);
            HttpSession session = request.getSession();
            session.setAttribute("requestevent", eventType);
            session.setAttribute("requesttarget", targetId == null ? "none" : targetId);
            clearPerformanceDataHASH(appname);

            killPopup(originalEvent);

            // handle the event and then any events queued while handling it
            do {
                long estartTime = System.currentTimeMillis();
                handlerStatus = handleEvent(event);
                currentApp = getCurrentApp();
                // Focus is restored only after the client's own event, and only when the page has
                // no focuscontainerid. If the handler returned 0, focus goes to the event's
                // target; otherwise it goes to the posted currentfocus.
                if (event == originalEvent && currentApp != null
                        && currentApp.getCurrentPage().get("focuscontainerid") == null) {
                    try {
                        if (handlerStatus != 0) {
                            setFieldFocus(currentApp.getOrigId(request.getParameter("currentfocus")));
                        } else {
                            setFieldFocus(currentApp.getOrigId(originalEvent.getTargetId()));
                        }
                    } catch (Exception mex) {
                        LoggingUtils.logConsoleMessages(1, " handleEvent setFieldFocus with exception :" + mex.getMessage());
                        mex.printStackTrace();
                    }
                } else {
                    if (currentApp != null && event.getType().equals("SAVE")) {
                        try {
                            setFieldFocus(currentApp.getOrigId(originalEvent.getTargetId()));
                        } catch (Exception mex) {
                            System.out.println("Warning: handleEvent setFieldFocus with exception :" + mex.getMessage());
                            mex.printStackTrace();
                        }
                    }        
                }
                long eendTime = System.currentTimeMillis();
                // LinkedHashMap keeps handling order for getEventsForLogging. Re-putting the same
                // event keeps its first position and replaces the duration.
                handledEvents.put(event, new Long(eendTime - estartTime));
                setPerformanceDataHASH("AEVENTQUE HIGHLEVEL  {" + event.getType() + " }", eendTime - estartTime);

            } while ((event = eventQueue.pop()) != null && getEventState() != 0
                    && handlerStatus != 0);

            eventQueue.clear();
        }
        return handlerStatus;
    }

    /**
     * Creates a Web Client event based on a set of event parameters.
     * 
     * @param currentApp
     *            the current application instance, may be null
     * @param eventType
     *            the name of the event; if null the login event is returned
     * @param targetId
     *            the component target
     * @param value
     *            the value related to the event
     * @param additionalEvent
     *            the second event that an event can trigger
     * @param additionalEventValue
     *            the value of the additional event
     * @param uniqueId
     *            the ID tied to this event
     * @param requestType
     *            the request type of the event
     * @return the created event
     */
    private WebClientEvent createEvent(AppInstance currentApp, String eventType, String targetId, Object value,
            String additionalEvent, String additionalEventValue, String uniqueId, String requestType) {
        WebClientEvent event = null;
        if (eventType != null) {
            String row[] = WebClientRuntime.parseParamForRow(this, targetId);
            String id = row[1];
            targetId = row[0];
            BaseInstance creatingInstance = null;

            // a setvalue target without a row marker may still belong to a table details row
            if (id == null && eventType.equals("setvalue"))
                id = fixRowForTableDetails(targetId);

            long uniqueidValue = -1;
            if (!WebClientRuntime.isNull(uniqueId)) {
                // Grouping commas are stripped, e.g. "1,234" becomes 1234. Text that is not
                // numeric throws NumberFormatException. If uniqueId is absent the value stays -1.
                uniqueId = uniqueId.replaceAll(",", "");
                uniqueidValue = Long.valueOf(uniqueId).longValue();

            }

            if (currentApp != null) {
                targetId = currentApp.getOrigId(targetId);
                // The application instance is the creator when the event is tied to an app only, not the
                // page or any non-modal window.
                if (currentApp.getId().equals(targetId)) {
                    creatingInstance = currentApp;
                } else {
                    PageInstance currentPage = currentApp.getCurrentPage();
                    if (currentPage != null) {
                        if (currentPage.getId().equals(targetId)) {
                            creatingInstance = currentPage;
                        } else {

                            boolean defaultNonModalLookup = currentPage.getProperty("modal").equals("false");
                            creatingInstance = locateNonModalTarget(currentApp, currentPage, targetId,
                                    defaultNonModalLookup);
                        }

                    }
                }
            }

            // In the changepswd app, "startcntr" is replaced by the user's default start app when
            // one resolves. If none resolves, the value is kept.
            if (value != null && value.equals("startcntr") && currentApp != null
                    && currentApp.getId().equalsIgnoreCase("changepswd")) {
                String defaultStartApp = getDefaultStartApp();
                if (defaultStartApp != null)
                    value = defaultStartApp;
            }
            event = new WebClientEvent(eventType, targetId, (Object) value, id, additionalEvent, additionalEventValue,
                    uniqueidValue, this, creatingInstance);
            event.setClientEvent(true);
            event.setRequestType(requestType);
        } else {
            try {
                event = getLoginEvent();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return event;
    }

    /**
     * The order is: the profile start app if the user can open it, else the only group start app
     * if it is accessible, else null. The names are upper-cased before lookup in getUserApps.
     */
    public String getDefaultStartApp() {
        String startapp = null;

        // get value of user profile default start app
        String userStartApp = getUserStartApp();

        // get list of user given apps
        String groupStartApp = "";
        Set<String> appList = getUserApps();

        // if user start app is in the list, open it
        if (appList.contains(userStartApp.toUpperCase())) {
            startapp = userStartApp;
        }
        // else if there is only one group start app in the list, open it
        else {
            Set<String> groupStartApps = getGroupStartApps();
            if (groupStartApps.size() == 1) {
                groupStartApp = groupStartApps.iterator().next();
                if (appList.contains(groupStartApp.toUpperCase())) {
                    startapp = groupStartApp;
                } else {
                    if (getDebug()) {
                        StringBuilder warning = new StringBuilder();
                        warning.append("Warning: User ");
                        warning.append(getUserInfo().getLoginUserName());
                        warning.append(" does not have access to Group Start App ");
                        warning.append(groupStartApp);
                        warning.append(". Loading ");
                        warning.append(startapp);
                        warning.append(" instead.");
                        System.out.println(warning.toString());
                    }
                }
            }
            // if there is more than one group start app, give a warning
            else if (groupStartApps.size() > 1) {
                if (getDebug()) {
                    StringBuilder warning = new StringBuilder();
                    warning.append("Warning: User ");
                    warning.append(getUserInfo().getLoginUserName());
                    warning.append(" has multiple Group Start Applications defined. Loading  ");
                    warning.append(startapp);
                    warning.append(" instead.");
                    System.out.println(warning.toString());

                }
            }
        }
        return startapp;
    }

    /**
     * Handle a request that is NOT a ClientQueue request.
     * 
     * @param currentApp
     *            the current application instance, may be null
     * @param appname
     *            the application name used for performance data
     * @return true if an event was created and processed
     * @throws ServletException
     * @throws IOException
     */
    private boolean handleNonClientQueueRequest(AppInstance currentApp, String appname) throws IOException,
            ServletException {
        // Request parameters win. The session attribute is only a fallback for event and, below,
        // value.
        String eventType = request.getParameter("event");
        if (eventType == null)
            eventType = (String) request.getSession().getAttribute("event");
        String additionalEvent = request.getParameter("additionalevent");
        String additionalEventValue = request.getParameter("additionaleventvalue");
        String[] row;
        String changedId;
        row = WebClientRuntime.parseParamForRow(this, request.getParameter("changedcomponentid"));
        changedId = (String) row[0];
        changedId = WebClientRuntime.removeRowMarker(changedId);

        if ((currentApp != null) && (!WebClientRuntime.isNull(changedId))) {
            changedId = currentApp.getOrigId(changedId);
            currentApp.getCurrentPage().put("changedcomponentid", changedId);
        }
        
        try {
            if (currentApp != null)
                setFieldFocus(currentApp.getOrigId(request.getParameter("currentfocus")), true);
        } catch (Exception mex) {
            mex.printStackTrace();
        }
        String value = request.getParameter("value");
        if (value == null)
            value = (String) request.getSession().getAttribute("value");

        // Construct the event from the HTTP request parameters.
        WebClientEvent event = createEvent(currentApp, eventType, request.getParameter("targetid"),
                (Object) value, additionalEvent, additionalEventValue, request.getParameter("uniqueid"),
                request.getParameter("requesttype"));

        originalEvent = event;
        processRequestEvent(currentApp, originalEvent, event, eventType, appname);

        // True whenever an event was created, whatever the handlers returned.
        return (event != null) ? true : false;
    }

    public String getRegexPattern(int dataType) {
        // Built lazily from the user info. An empty map is rebuilt on the next call.
        if (regexPatterns == null || regexPatterns.size() == 0) {
            regexPatterns = Validation.createRegexPatterns(getUserInfo());
        }
        return regexPatterns.get(dataType);
    }

    public void setMenusCached(boolean cached) {
        menusCached = cached;
    }

    public boolean getMenusCached() {
        return menusCached;
    }

    public boolean hasPausedEvents() {
        return pausedQueue != null && pausedQueue.hasMoreEvents();
    }

    public AsyncRequestManager getDesignerAsyncRequestManager() {
        if (designerAsyncManager == null)
            designerAsyncManager = new AsyncRequestManager(this);
        return designerAsyncManager;
    }

    private String getUserStartApp() {
        return getUserInfo().getStartApp();
    }

    private Set<String> getGroupStartApps() {
        ProfileRemote profRem = null;
        HashSet<String> startApps = null;
        MXSession mxsession = getMXSession() ;
        try {

            profRem = (ProfileRemote) mxsession.getProfile();
            if (profRem != null) {
                startApps = (HashSet<String>) profRem.getGroupStartApps();
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (MXException e) {
            e.printStackTrace();
        }

        return startApps;
    }

    /**
     * A null value removes the key, so getAttribute cannot tell "set to null" from "never set".
     */
    public void setAttribute(String attributeName, Object value) {
        if (value == null) {
            attributeValueMap.remove(attributeName);
        } else {
            attributeValueMap.put(attributeName, value);
        }
    }

    public Object getAttribute(String attributeName) {
        return attributeValueMap.get(attributeName);
    }

    // Appends the default 'px' UOM when the trimmed size ends in a digit; otherwise the size is returned
    // as given (trimmed if not empty)
    public String attachUOM(String size) {
        // "50" becomes "50px", and " 50% " becomes "50%". "auto" is unchanged. Null, and blank
        // text without trimming, are returned as given.
        if (size != null && !size.trim().equals("")) {
            size = size.trim();
            if (Character.isDigit(size.charAt(size.length() - 1))) {
                size += "px";
            }
        }
        return size;
    }

    // 'size' can be a # w/ various css dimensions UOM's i.e. 50vw, 50px, 50%, 'auto'
    // remove those UOM's and return simply the # part of the css dimension
    public String removeUOM(String size) {
        // Only trailing non-digits are cut. "12.5vw" becomes "12.5", "auto" becomes "", and "px50"
        // is unchanged.
        if (size != null && !size.trim().equals("")) {
            size = size.trim();
            int i = -1;
            for (i = size.length() - 1; i >= 0; --i) {
                if (Character.isDigit(size.charAt(i))) {
                    break;
                }
            }
            if (i == -1) {
                // all characters are non-digits
                size = "";
            } else {
                // return substring between 0-i index (inclusive of 0 and i)
                size = size.substring(0, i + 1);
            }
        }
        return size;
    }

    public boolean useVerticalLabels() {
        // The empty string means "not read yet". Only "1" turns vertical labels on.
        if (verticalLabels.length() == 0) {
            verticalLabels = WebClientRuntime.getWebClientSystemProperty("mxe.webclient.verticalLabels", "0");
        }
        return verticalLabels.equals("1");
    }

    /**
     * Generates a one time use CSRF token, remembers it for validation and returns it as a URL parameter.
     * 
     * @return the "&_tt=" parameter holding the new token
     */
    public String generateOneTimeCSRFTokenParameter() {
        // 130 random bits in base 32 give at most 26 characters, since 130 / 5 = 26. Leading zero
        // digits are dropped, so a token can be shorter.
        String tempCsrfToken = new BigInteger(130, secureRandom).toString(32);

        if(tempTokens == null) {
            tempTokens = new ArrayList<String>();
        }

        tempTokens.add(tempCsrfToken);

        return "&_tt=" + tempCsrfToken;
    }

    public String generateRetryCSRFTokenParameter() {
        String parameter = generateOneTimeCSRFTokenParameter();

        if(retryTokens == null) {
            retryTokens = new ArrayList<String>();
        }

        // The retry token is the one-time token just added, so it is held in both lists. Its first
        // use is removed from tempTokens and gets READWRITE. A second use is found only in
        // retryTokens and is allowed READONLY. Any further use is rejected.
        retryTokens.add(tempTokens.get(tempTokens.size() - 1));

        return parameter;
    }

    /**
     * Generates a new session CSRF token and its URL parameter, e.g. after a 'loadapp' event.
     */
    private void generateCSRFToken() {
        // This replaces the previous session token, so only the latest csrftoken parameter
        // matches.
        csrfToken = new BigInteger(130, secureRandom).toString(32);
        csrfTokenParam = "&csrftoken=" + csrfToken;
        // uiSessionLogger must be set before any token is generated or checked.
        if (uiSessionLogger.isDebugEnabled()) {
            uiSessionLogger.debug("Generated new CSRF Token for session with factory id = "
                    + factoryId);
        }
    }

    public  boolean isTempTokenValid(String oneTimeToken) {
        // remove consumes the token, so each one-time token validates once. A token generated
        // twice by chance is listed twice and validates twice.
        return oneTimeToken!=null && tempTokens!=null && tempTokens.remove(oneTimeToken);
    }


    /**
     * Sets the CSRF Security context based on the csrf token received with this request.
     * 
     * @return true if the request may be processed
     */
    private boolean setCSRFSecurityContext(HttpServletRequest request) {
        String csrfTokenParam = request.getParameter("csrftoken");
        String oneTimeToken = request.getParameter("_tt");

        boolean validToken = false;
        boolean allowRequest = false;

        String event = request.getParameter("event");
        // Both event names match case-insensitively; they relax the rejection rules below.
        boolean loadapp = "loadapp".equalsIgnoreCase(event) || "gotoapp".equalsIgnoreCase(event) ? true : false;

        // If the oneTimeToken param is present we're doing an ajax request
        if (oneTimeToken != null) {
            // If valid set READWRITE
            if (isTempTokenValid(oneTimeToken)) {
                if (uiSessionLogger.isDebugEnabled()) {
                    uiSessionLogger.debug("Received valid one time CSRF token = " + oneTimeToken
                            + ", Seting CSRF security context to READWRITE");
                }
                validToken = true;
            // A valid retry token allows the request with a READONLY context
            } else if (retryTokens != null && retryTokens.remove(oneTimeToken)) {
                if (uiSessionLogger.isDebugEnabled()) {
                    uiSessionLogger.debug("Received valid temp retry CSRF token = " + oneTimeToken
                            + ", Seting CSRF security context to READONLY");
                }
                allowRequest = true;
            // Else if invalid and not a loadapp request reject the request
            } else if (!loadapp) {
                if (uiSessionLogger.isDebugEnabled()) {
                    if (retryTokens != null) {
                        retryTokens.clear();
                    }
                    uiSessionLogger.debug("Received invalid one time CSRF token = " + oneTimeToken
                            + ", Rejecting request.");
                }
            }
        } else {
            if (csrfTokenParam != null) {
                if (csrfTokenParam.equals(this.csrfToken)) {
                    if (uiSessionLogger.isDebugEnabled()) {
                        uiSessionLogger.debug("Received valid CSRF token"
                                + ", Seting CSRF security context to READWRITE");
                    }
                    validToken = true;
                } else if (!loadapp) {
                    if (uiSessionLogger.isDebugEnabled()) {
                        uiSessionLogger.debug("Received invalid CSRF token = " + csrfTokenParam
                                + ", Rejecting request.");
                    }
                }
            // A non-portal request without a token is only allowed if it is non-targeted and non-xmlhttp
            } else if (lightningPortalmode || portalmode || tipportalmode || loadapp || (
                WebClientRuntime.isNullCheck(request.getParameter("targetid")) && WebClientRuntime.isNullCheck(request.getParameter("events")))) {
                allowRequest = true;
                if (uiSessionLogger.isDebugEnabled()) {
                    uiSessionLogger.debug("No CSRF Token received, Setting CSRF security context to READONLY");
                }
            } else if (uiSessionLogger.isDebugEnabled()) {
                uiSessionLogger.debug("Received targeted request or XHR request without a csrftoken. Rejecting request.");
            }
        }

        // Only a valid token gets READWRITE. A retry token, a tokenless request or a rejected
        // request runs READONLY, and rejected requests return false.
        try {
            if (validToken) {
                MXServer.getMXServer().setSecurityCheck(MXServer.SecurityContextFlag.READWRITE);
                allowRequest = true;
            } else {
                MXServer.getMXServer().setSecurityCheck(MXServer.SecurityContextFlag.READONLY);
            }
        } catch (RemoteException e) {
            LoggingUtils.logConsoleMessages(2, "Unable to set CSRF Security Context!");
            e.printStackTrace();
        }

        // loadapp and gotoapp are always allowed, even with a bad or missing token. They always
        // replace the session token, so a csrftoken sent before this request no longer matches.
        if (loadapp) {
            if (allowRequest == false) {
                allowRequest = true;
                if (uiSessionLogger.isDebugEnabled()) {
                    uiSessionLogger
                            .debug("Invalid CSRF Token received for loadapp event, Setting CSRF security context to READONLY and allowing refresh of application.");
                }
            }
            generateCSRFToken();
        }
        return allowRequest;
    }

    public String getCSRFToken() {
        return csrfToken;
    }

    public String getCSRFTokenParameter() {
        return csrfTokenParam;
    }

    public boolean showSystemNavBar(PageInstance page) {
        // -1 means the property is not read yet. The result is cached for the session.
        if(systemNavBar < 0) {
            // mxe.webclient.systemNavBar 0 means hide system nav bar on all apps, regardless of setting in individual apps.
            // Set that sysprop to 1 to allow app level settings to control.
            systemNavBar = 0;
            String sysNavBar = WebClientRuntime.getWebClientSystemProperty("mxe.webclient.systemNavBar", "0");
            if(sysNavBar.equals("1")) {
                systemNavBar = 1;
            }
        }
        if(systemNavBar == 0) {
            return false;
        }
        // An app with systemnav="false" hides the bar even when the property allows it.
        AppInstance app = page.getAppInstance();
        if(app != null) {
             if(app.getProperty("systemnav").equalsIgnoreCase("false")) {
                 return false;
             }
        }
        // Otherwise use the user's preference.
        try {
            // 0 defers to the profile, 1 shows, 2 hides, and any other value shows. A lookup
            // failure falls through to showing.
            switch(getUserInfo().getLeftNav()) {
            case 0:
                // take the setting from the user's profile
                return getMXSession().getProfile().getLeftNav();
            case 1:
                return true;
            case 2:
                return false;
            default:
                return true;
            }
        } catch (RemoteException e) {
        }  catch (MXException e) {
        }       
        // default to showing nav bar.
        return true;
    }
    
    public void setLeftNavWidth(String width) {
        // Null or empty leaves the width unchanged. Unparseable text resets it to -1.
        if(width != null && width.length() > 0) {
            try {
                leftNavWidth = Integer.parseInt(width);
            } catch(Exception ex) {
                leftNavWidth = -1;
            }
        }
    }
    
    public String getLeftNavWidth(PageInstance page) {
        // "-1" whenever the nav bar is hidden, whatever width was stored.
        if(showSystemNavBar(page))
            return Integer.toString(leftNavWidth);
        else
            return "-1";
    }
    
    public java.util.Queue<java.util.Map<java.lang.String,java.lang.String>> getMessageBoxQueue()
    {
        return this.messageBoxQueue ;
    }

    public String getFeaturePack() {
        // Cached after the first read. An empty default is cached too, since only null triggers a
        // read.
        if(featurePack == null) {
            featurePack = WebClientRuntime.getWebClientSystemProperty("mxe.webclient.featurePack", "");
        }
        return featurePack;
    }

    StringBuilder getEventsForLogging()
    {
        // Returns null when no event was handled. Otherwise there is one tab-indented line per
        // event, in handling order.
        StringBuilder eventLog = null;
        for (Map.Entry<WebClientEvent, Long> eventInfo : handledEvents.entrySet()) {
            WebClientEvent event = eventInfo.getKey();
            if (eventLog == null) {
                eventLog = new StringBuilder().append("\t"); // add tab character to delineate events
            } else {
                eventLog.append("\n").append("\t");  // add new line plus tab between successive event entries
            }
            eventLog.append("Event: ").append(event.getType())
                    .append(", Target id: ").append(event.getTargetId())
                    .append(", value: ").append(event.getValueString())
                    .append(", Duration: ").append(eventInfo.getValue());
        }

        return eventLog;
    }

    public boolean supportsLocalStorage() {
        return localStorage;
    }
}
