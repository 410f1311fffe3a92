package psdi.webclient.system.session;

import com.ibm.json.java.JSONArray;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingListener;
import psdi.server.MXServer;
import psdi.util.HTML;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.annotations.TracePrimary;
import psdi.webclient.controls.Messagebox;
import psdi.webclient.controls.Table;
import psdi.webclient.controls.TableDetails;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.BaseInstance;
import psdi.webclient.system.controller.ComponentInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.EventHandlerInterface;
import psdi.webclient.system.controller.MXGenericException;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.controller.RequestManager;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.LoggingUtils;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.runtime.WebReplayHandler;
import psdi.webclient.system.serviceability.Level;
import psdi.webclient.system.serviceability.SessionServiceability;
import psdi.workflow.WorkflowDirector;

public class WebClientSession implements HttpSessionBindingListener {
    private HttpServletRequest request;

    private String eventLog;
    private int debuglevel = 0;
    public final SessionServiceability serviceability = new SessionServiceability(this);
    private final Queue<Map<String, String>> messageBoxQueue = new LinkedList<Map<String, String>>();
    private transient EventHandlerInterface systemEventHandler;

    private boolean combinedSetValue = false;

    private boolean allowInSubFrame;

    private String proxyBaseUrl;
    private String proxyContextUrl;
    private String portalMsg = "";
    private String lastPortalMsg = "";
    private boolean contextChanged = false;
    private boolean mobile;
    
    private transient AsyncRequestManager asyncManager;
    
    private int requestsSinceRender = 0;
    private long renderTimerStart = 0;

    public static enum RequestType {
        SYNC, ASYNC, HIGHASYNC, NORENDER;

        public static RequestType valueFor(String type) {
            return valueOf(type.toUpperCase());
        }
    }

    private transient RequestType requestType = RequestType.SYNC;
    private boolean allowRender;

    private transient Map<WebClientEvent, Long> handledEvents = new LinkedHashMap<WebClientEvent, Long>();
    @TracePrimary
    public synchronized void handleRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        try {
            handledEvents.clear();
            setRequest(request);
            setResponse(response);
            setUserAgent(request);
            
            //keeps track of the amount of time spent without rendering
            if(renderTimerStart == 0) {
                renderTimerStart = System.currentTimeMillis();
            }
            
            if (!setCSRFSecurityContext(request)) {
                return;
            }


            String connectionwarningclosed = request.getParameter("conectionwarningclosed");
            if (connectionwarningclosed != null) {
                HttpSession hsession = request.getSession();
                if (hasLongOpStarted()) {
                    hsession.setAttribute("connectionwarningclosed", true);
                }
                else if (hasLongOpCompleted()) {
                    longOpCleanup();
                    hsession.removeAttribute("connectionwarningclosed");
                }
            }

            boolean noXmlCache = Boolean.valueOf(WebClientRuntime.getWebClientProperty("webclient.no_xmlcache"));
            String designMode = request.getParameter("designmode");
            String subFrame = request.getParameter("allowinsubframe");

            // Mobile handling
            if (!WebClientRuntime.isNull(request.getParameter("mobile"))) {
                this.mobile = Boolean.valueOf(request.getParameter("mobile"));
            }

            if (!WebClientRuntime.isNull(subFrame) && (subFrame.equalsIgnoreCase("true")))
                this.allowInSubFrame = true;

            if (designMode != null && designMode.equalsIgnoreCase("true"))
                setDesignmode(true);


            boolean xhrRequest = RequestManager.isXHRRequest(request);
            if (!xhrRequest && noXmlCache) {
                WebClientRuntime.getWebClientRuntime().reset();
            }

            AppInstance currentApp = getCurrentApp();
            String appname = "none";
            PageInstance currentPage = null;

            if (currentApp != null) {
                appname = currentApp.getId();
                currentPage = currentApp.getCurrentPage();
            }

            boolean performRender = true;

            boolean renderOnly = (request.getAttribute("renderonly") != null);
            if (!renderOnly && xhrRequest) {
                if (currentApp != null) {
                    eventLog = request.getParameter("eventloginput");
                    String currentFocusId = request.getParameter("currentfocus");
                    if (!WebClientRuntime.isNull(currentFocusId) && !getDesignmode()) {
                        String[] focusInfo = WebClientRuntime.parseParamForRow(this, currentFocusId);
                        String originalCurrentFocusId = currentApp.getOrigId(focusInfo[0]);

                        if (currentPage.getComponentInstance(focusInfo[0]) != null) {
                            handleEvent(new WebClientEvent("setFocus", originalCurrentFocusId, "", "", this));
                        }

                        currentPage.put("currentfocusid", originalCurrentFocusId);
                        currentPage.put("currentfocusrow", focusInfo[1]);
                    }

                    // store scroll information coming from the client
                    String scrollTop = request.getParameter("scrolltoppos");
                    String scrollLeft = request.getParameter("scrollleftpos");
                    if (!WebClientRuntime.isNull(scrollTop) && !WebClientRuntime.isNull(scrollLeft)) {
                        currentPage.put("scrolltoppos", HTML.encode(scrollTop));
                        currentPage.put("scrollleftpos", HTML.encode(scrollLeft));
                    }

                    request.setAttribute("uisessionid", getUISessionID());
                }
            }

            String tempstr = request.getParameter("debug");
            if (!WebClientRuntime.isNull(tempstr)) {
                tempstr = tempstr.replaceAll(",", "");
                int newLevel = Integer.parseInt(tempstr);
                debuglevel = newLevel;
            }

            String clientEvents = request.getParameter("events");
            if (!WebClientRuntime.isNull(clientEvents)) {
                JSONArray clientQueuedEvents = (JSONArray) JSONArray
                        .parse(WebClientRuntime.decodeSafevalue(clientEvents));
                if (renderOnly) {
                    setRequest(new ClientQueueRequestWrapper(request, (Map<String, Object>) clientQueuedEvents.get(0)));
                }
                else {
                    handleClientSideQueueRequest(currentApp, appname, clientQueuedEvents);
                }
            }

            else if (!renderOnly) {
                performRender = handleNonClientQueueRequest(currentApp, appname);
            }

            if (performRender && asyncAllowRender() && (asyncManager == null || asyncManager.allowRenderDupCheck(request))) {
                // we need to refresh because the current app can change (sometimes we may be switching tabs)
                currentApp = getCurrentApp();
                if (getCurrentEvent() == null || (getCurrentEvent().wasProcessed() && getCurrentEvent().canRender())) {
                	requestsSinceRender = 0;
                	renderTimerStart = 0;
                	
                    if (currentApp != null && !(currentApp.getCurrentPage() instanceof Messagebox) && (!isAsyncEnabled() || requestType == RequestType.SYNC)) {
                        handleEvent(new WebClientEvent("showwarnings", getCurrentAppId(), null, this));
                        if (!messageBoxQueue.isEmpty()) {
                            generateMessageBox(messageBoxQueue.poll());
                            try {
                                MXServer.getMXServer().clearWarnings(getUserInfo().getConnectionKey());
                            }
                            catch (RemoteException e) {
                            }
                        }
                        
                    } else if (requestType == RequestType.ASYNC) {
                        messageBoxQueue.clear();
                    }

                    long rstartTime = System.currentTimeMillis();

                    if (currentApp != null) {
                        currentPage = currentApp.getCurrentPage();
                        String focusId = (String) currentPage.get("currentfocusid");
                        if (!WebClientRuntime.isNull(focusId)) {
                            focusId = WebClientRuntime.removeRowMarker(focusId);
                            currentPage.put("currentfocusid", focusId);
                        }

                        if (xhrRequest) {
                            allowRender = true;
                        }
                        else {
                            handleEvent(new WebClientEvent("render", currentApp.getId(), getCurrentEvent(), this));
                        }

                    }
                    long rendTime = System.currentTimeMillis();
                    setPerformanceDataHASH("RENDER_EVENT  Total Render Processing Time", (rendTime - rstartTime));
                }
            }
            else if(requestType != RequestType.HIGHASYNC && requestType != RequestType.NORENDER) {
                requestsSinceRender++;
            }

            if (xhrRequest && currentApp != null) {
                if (getCurrentEvent().getType().equals("longopcheck") && !getCurrentEvent().canRender()) {
                    getCurrentPage().stopFocus();
                }
                request.setAttribute("uisessionid", getUISessionID());
            }

            if (xhrRequest && requestType != RequestType.HIGHASYNC && requestType != RequestType.NORENDER) {
                request.getSession().getServletContext().getRequestDispatcher("/webclient/common/response.jsp")
                        .include(request, response);
            }

            if (currentApp != null) {
                currentApp.clearStoredPageBeans();
            }

            this.combinedSetValue = false; // only need to combine setvalue on one request.

            clearUserInput();

            if (WebReplayHandler.isEnabled()) {
                WebReplayHandler.handleLaunchProcessing(request, response);
            }
        }
        finally {
            MXServer.getMXServer().clearSecurityContext();
        }
    }
    
    private BaseInstance locateNonModalTarget(AppInstance app, PageInstance page, String targetId, boolean searchNonModalPages)
    {
        BaseInstance target;
        target = page.getComponentInstance(targetId);
        if (target != null)
        {
            return target;
        }

        // fall back to a control with that id on the page
        target = page.getControlInstance(targetId);
        if (target != null)
        {
            return target;
        }
        if (searchNonModalPages)
        {
            // search the pages on the page stack for the id
            for (PageInstance stackPage : app.getPageStack())
            {
                if (stackPage != null)
                {
                    target = locateNonModalTarget(app, stackPage, targetId, false);
                    if (target != null)
                    {
                        return target;
                    }
                }
            }
        }
        return target;
    }

    protected void printHttpHeaders(HttpServletRequest request) {
        Enumeration<String> headerNames = request.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String headerName = headerNames.nextElement();
            LoggingUtils.logConsoleMessages(0, headerName);
            LoggingUtils.logConsoleMessages(0, request.getHeader(headerName));
        }
    }

    /**
     * @deprecated
     */
    @Deprecated
    protected void printRequestParameters(HttpServletRequest request) throws IOException {
        if (debuglevel > 0) {
            LoggingUtils.logConsoleMessages(0, LoggingUtils.dumpRequest(request));
        }
    }

    /**
     * Returns the current row of the table owning the table details that hold the given component, or null.
     */
    public String fixRowForTableDetails(String compId) {
        if (WebClientRuntime.isNull(compId))
            return null;

        String row = null;

        ComponentInstance changedComponent = getCurrentApp().getCurrentPage().getComponentInstance(compId);
        if (changedComponent != null) {
            ControlInstance changedControl = changedComponent.getControl();
            if (changedControl.getProperty("ontabledetails").equals("true")) {
                BaseInstance parent = (BaseInstance) changedControl.getParentInstance();
                while (parent != null && !parent.getType().equals("tabledetails")) {
                    parent = parent.getParentInstance();
                    if (parent instanceof ComponentInstance) {
                        parent = ((ComponentInstance) parent).getControl();
                    }
                }

                if ((Object) parent instanceof TableDetails) {
                    row = ((Table) parent.getParentInstance()).getDataBean().getCurrentRow() + "";

                }
            }
        }

        return row;
    }

    /**
     * Returns the cached proxy context URL, building it from the proxy base URL on first use.
     */
    public String getProxyRequestContextURL() {
        if (proxyContextUrl != null) {
            return proxyContextUrl;
        }

        String urlCtx = "";
        String baseURL = getProxyBaseURL();

        try {
            urlCtx = baseURL + "/ibm/MaximoIntegration/ProxyServlet";
        }
        catch (Exception e) {
            e.printStackTrace();
            urlCtx = baseURL;
        }

        if (!urlCtx.equals("")) {
            proxyContextUrl = urlCtx;
        }

        return urlCtx;
    }

    /**
     * Get the base host with port
     */
    public String getProxyBaseURL() {

        if (proxyBaseUrl != null) {
            return proxyBaseUrl;
        }

        String url = "";
        try {
            String hostName;
            String hostPort;
            String hostProtocol;

            hostName = getRequest().getServerName();
            hostPort = getRequest().getServerPort() + "";
            hostProtocol = getRequest().getScheme();

            if (getRequest().getHeader("Host") != null) {
                hostName = getRequest().getHeader("Host");
            }
            if (getRequest().getHeader("portNumber") != null) {
                hostPort = getRequest().getHeader("portNumber");
            }
            if (getRequest().getHeader("hostProtocol") != null) {
                hostProtocol = getRequest().getHeader("hostProtocol");
            }

            if (!hostPort.equals("443") && !hostPort.equals("80")) {
                hostPort = ":" + hostPort;
            }
            else {
                hostPort = "";
            }

            url = hostProtocol + "://" + hostName.trim() + hostPort.trim();

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (!url.isEmpty()) {
            proxyBaseUrl = url;
        }

        return url;
    }

    /**
     * Get the portal message.
     */
    public String getPortalMsg() {
        return portalMsg;
    }

    /**
     * Set the portal message. Empty messages and repeats of the last message are ignored.
     */
    public void setPortalMsg(String aMsg) {
        if (aMsg.equals("") || aMsg.equals(lastPortalMsg)) {
            // Known empty msg
        }
        else {
            portalMsg = aMsg;
            lastPortalMsg = portalMsg;
        }
    }

    /**
     * Has the context changed in the portal
     */
    public boolean getContextChanged() {
        return contextChanged;
    }

    /**
     * Set the context changed in the portal
     */
    public void setContextChanged(boolean aBool) {
        contextChanged = aBool;
    }

    public int showwfinfo() {
        WorkflowDirector director = getWorkflowDirector();
        if (director.getNextDirectionBody() != null) {
            Hashtable<String, String> messageInfo = new Hashtable<String, String>();
            String title = director.getNextDirectionTitle();

            if (title == null) {
                title = "";
            }

            messageInfo.put("label", title);
            messageInfo.put("value", director.getNextDirectionBody());
            messageInfo.put("options", "0");
            messageInfo.put("preformattedtext", "true");
            messageInfo.put("displaymethod", "MSGBOX");

            director.clearDirections();
            generateMessageBox(messageInfo);
        }

        return 1;
    }

    public void setErrorFieldFocus(String currentFocusId, boolean forceRow) {
        try {
            setFieldFocus(currentFocusId, forceRow);
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    void setFieldFocus(String currentFocusId) throws NoSuchMethodException, InvocationTargetException,
            IllegalAccessException {
        setFieldFocus(currentFocusId, false);
    }

    void setFieldFocus(String currentFocusId, boolean forceRow) throws NoSuchMethodException,
            InvocationTargetException, IllegalAccessException {
        String[] focusIdAndRow = null;

        if (getCurrentApp() != null && !WebClientRuntime.isNull(currentFocusId)) {
            focusIdAndRow = WebClientRuntime.parseParamForRow(this, currentFocusId);

            if (focusIdAndRow[0] != null) {
                ComponentInstance focusComp = getCurrentApp().getCurrentPage().getComponentInstance(focusIdAndRow[0]);
                if (focusComp != null) {
                    focusComp.getPage().put("currentfocusid", focusIdAndRow[0]);
                    focusComp.getPage().put("currentfocusrow", focusIdAndRow[1]);
                    currentFocusId = focusIdAndRow[0];
                }
            }
            else {
                getCurrentApp().getCurrentPage().put("currentfocusid", currentFocusId);
                getCurrentApp().getCurrentPage().remove("currentfocusrow");
            }

            if (forceRow) {
                ComponentInstance currentFoc = getCurrentApp().getCurrentPage().getComponent(currentFocusId);
                if (currentFoc != null && currentFoc.isOnTableRow()) {
                    Table table = currentFoc.getControl().getTableControl();
                    if (table != null) {
                        table.forceFocusRow(focusIdAndRow[1]);
                    }
                }

                getCurrentApp().getCurrentPage().put("forcedfocusrow", focusIdAndRow[1]);
            }

            if (getCurrentApp().getCurrentPage().getComponentInstance(currentFocusId) != null) {
                ((ComponentInstance) getCurrentApp().getCurrentPage().getComponentInstance(currentFocusId))
                        .handleEvent(new WebClientEvent("setFocus", currentFocusId, "", "", this));

            }

        }
    }

    public void printDebugMessage(int level, String message) {
        if (level <= debuglevel) {
            LoggingUtils.logConsoleMessages(3, message + " :: ");
        }
    }

    @TracePrimary
    public int handleEvent(WebClientEvent event) {
        int handlerStatus = 2;

        try {
            if (getCurrentApp() != null) {

                Map<String, String> sigOptionFlags = getCurrentApp().isSigOptionCheck(event);
                if (sigOptionFlags != null && !sigOptionFlags.isEmpty() && !hasWorkflowInfo()) {
                    Map.Entry<String, String> sigOptionFlag = sigOptionFlags.entrySet().iterator().next();
                    String flagName = sigOptionFlag.getKey();

                    if (!flagName.equals("LICENSEKEY")) {
                        String row = Integer.toString(event.getRow());

                        Object[] newEventValue = new Object[] { event, sigOptionFlag.getValue() };
                        WebClientEvent newEvent = new WebClientEvent(flagName, event.getTargetId(), newEventValue, row,
                                this);

                        queueEvent(newEvent);

                        return 2;
                    }
                }
            }

            if (debuglevel >= 2) {
                this.printDebugMessage(2, "Handling event: " + event.getType() + ", target="
                        + event.getTargetId() + ", value=" + event.getValue());
            }
            setCurrentEvent(event);

            try {
                handlerStatus = systemEventHandler.handleEvent(event);
                serviceability.requests.addHandledBy(event, systemEventHandler);
            }
            catch (NoSuchMethodException nsm1) {
                serviceability.logger.log(Level.INFO, nsm1);

                ControlInstance controlInstance = this.getControlInstance(getCurrentApp().getOrigId(event.getTargetId()));
                if (controlInstance != null) {
                    // controls on a table row take the row from the control when the event has none
                    if (controlInstance.isOnTableRow() && event.getRow() < 0) {
                        String rowNum = controlInstance.getRowNum();
                        int eventRow = -1;

                        if (!WebClientRuntime.isNull(rowNum)) {
                            eventRow = Integer.parseInt(rowNum);
                        }
                        event.setRow(eventRow);
                    }

                    try {
                        handlerStatus = controlInstance.handleEvent(event);
                    }
                    catch (NoSuchMethodException nsm2) {
                        serviceability.logger.log(Level.INFO, nsm2);
                        if (debuglevel > 0) {
                            this.printDebugMessage(0, "Control '" + controlInstance.getId()
                                    + "' did not handle the event: " + event);
                        }
                    }
                }
                else if (!WebClientRuntime.isNull(event.getTargetId()) || !WebClientRuntime.isNull(event.getType())) {
                    this.printDebugMessage(0, "Control '" + event.getTargetId()
                            + "' could not be found in order to process the '" + event.getType() + "' event.");
                    if (debuglevel > 0) {
                        LoggingUtils.logConsoleMessages(0, LoggingUtils.dumpRequest(request));
                    }
                }

                if (handlerStatus == 2) {
                    if (debuglevel > 0) {
                        this.printDebugMessage(0, "Using the default handler to handle: " + event);
                    }
                    handlerStatus = defaultHandler(event);
                }
            }
        }
        catch (MXException ex) {
            serviceability.logger.log(Level.WARNING, ex);

            event.setStatus(0);

            showMessageBox(event, ex);
        }
        catch (IllegalAccessException e) {
            serviceability.logger.log(Level.ERROR, e);
        }
        catch (InvocationTargetException ex) {

            Throwable targetException = ex.getTargetException();
            if (targetException instanceof MXException) {
                event.setStatus(0);
                if (!((targetException instanceof MXApplicationException) || (targetException instanceof MXGenericException))) {
                    serviceability.logger.log(Level.ERROR, ex);
                }
                this.showMessageBox(event, (MXException) targetException);
                handlerStatus = 1;
            }
            else {
                printDebugMessage(0, "Exception handling event: " + event);
                serviceability.logger.log(Level.ERROR, ex);
                handlerStatus = 1;
            }
        }
        finally {
            serviceability.requests.setHandling(event, false);
        }

        if (!event.wasProcessed()) {
            printDebugMessage(5, "\n******\n******\nNOTHING HANDLED EVENT:  " + event + "\n");
            if (debuglevel > 0) {
                LoggingUtils.logConsoleMessages(0, LoggingUtils.dumpRequest(request));
            }
        }
        else if (debuglevel >= 2) {
            this.printDebugMessage(2, "DONE handling event: " + event + "\n\n*****************\n");
        }

        return (handlerStatus);
    }

}
