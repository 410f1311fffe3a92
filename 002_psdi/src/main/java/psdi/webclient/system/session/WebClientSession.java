package psdi.webclient.system.session;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLEncoder;
import java.rmi.ConnectException;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.ServerError;
import java.rmi.ServerException;
import java.rmi.UnknownHostException;
import java.rmi.UnmarshalException;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.NavigableMap;
import java.util.Properties;
import java.util.Queue;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Stack;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import psdi.app.report.ReportSetRemote;
import psdi.app.signature.MaxAppsInfo;
import psdi.app.signature.SignatureCache;
import psdi.app.ticket.TicketRemote;
import psdi.app.workorder.WORemote;
import psdi.mbo.MaxMessage;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.ProfileRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.server.MXServerRemote;
import psdi.util.HTML;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationWarningException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.util.MXExceptionMediator;
import psdi.util.MXSession;
import psdi.util.Version;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;
import psdi.util.logging.annotations.TracePrimary;
import psdi.webclient.beans.common.SpellingSessionAdapter;
import psdi.webclient.beans.servicedesk.TicketAppBean;
import psdi.webclient.beans.workorder.WOAppBean;
import psdi.webclient.controls.Messagebox;
import psdi.webclient.controls.Table;
import psdi.webclient.controls.TableDetails;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.BaseInstance;
import psdi.webclient.system.controller.ComponentInstance;
import psdi.webclient.system.controller.ContainerErrorInfo;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.ESigLoginException;
import psdi.webclient.system.controller.EventHandlerInterface;
import psdi.webclient.system.controller.EventQueue;
import psdi.webclient.system.controller.MXApplicationLiteralWarningException;
import psdi.webclient.system.controller.MXGenericException;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.controller.RequestManager;
import psdi.webclient.system.controller.SessionContext;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.dojo.Dojo;
import psdi.webclient.system.runtime.AppDescriptor;
import psdi.webclient.system.runtime.LibraryDescriptor;
import psdi.webclient.system.runtime.LoggingUtils;
import psdi.webclient.system.runtime.Validation;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.runtime.WebReplayHandler;
import psdi.webclient.system.serviceability.Level;
import psdi.webclient.system.serviceability.SessionServiceability;
import psdi.workflow.WorkflowDirector;

/**
 * Per-user UI state for one HTTP session; transient fields are not carried along if the HTTP
 * session is serialized.
 */
public class WebClientSession implements HttpSessionBindingListener
{
   /**
    * Text direction and start/end sides derived from a language code.
    */
   public final class Alignment
   {
      private static final String LEFT = "left";
      private static final String RIGHT = "right";
      private static final String RTL = "rtl";
      private static final String LTR = "ltr";

      public final boolean ltr;
      public final boolean rtl;
      public final String direction;
      public final String begin;
      public final String end;

      public Alignment(String langcode)
      {
         // Only AR and HE (any case) are right-to-left; every other code is left-to-right.
         // langcode must not be null.
         if (langcode.equalsIgnoreCase("AR") || langcode.equalsIgnoreCase("HE"))
         {
            // Langcode is one of the Right To Left languages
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
         // rtl is always the opposite of ltr, and direction always agrees with it.
         rtl = !ltr;
         direction = rtl ? RTL : LTR;
      }

      /**
       * Swaps "left" and "right" in any case and returns the lower-case constant; any other value,
       * including null, comes back unchanged.
       */
      public String reverse(String align)
      {
         if (align != null)
         {
            if (align.equalsIgnoreCase(RIGHT))
            {
               return LEFT;
            }
            else if (align.equalsIgnoreCase(LEFT))
            {
               return RIGHT;
            }
         }
         return align;
      }
   }

   private HttpSession httpSession;
   private HttpServletRequest request;
   private HttpServletResponse response;
   private transient MXSession mxSession;
   private Properties systemProperties;
   private Map<Integer, Hashtable<String, String>> moduleMap;
   private Set<String> userApps;
   private transient MboSetRemote maxAppsSet;
   private Map<Integer, Map<String, String>> sysOptionMap;
   private Map<Integer, Map<String, String>> reportsMap;
   private transient Stack<AppInstance> appStack = new Stack<AppInstance>();
   private transient EventQueue eventQueue;

   private transient WebClientEvent currentEvent;
   private transient WebClientEvent originalEvent;
   private transient ControlInstance currentEventHandler;
   private String eventLog;
   private int eventState = 1;
   private int debuglevel = 0;
   private int debugDockLeft = 0;
   private int debugDockTop = 0;
   private double IEVersion = -1;
   public final SessionServiceability serviceability = new SessionServiceability(this);
   boolean perfStat = false;
   private transient ArrayList<MXException> warningList;
   private transient MboSetRemote maxMessageMboSet;

   private transient SpellingSessionAdapter spellSessionAdapter;
   // ---------------------------- LONGOP -----------------------------
   // This is the entity that started the long operation
   // The most obvious starter is a button
   private transient ComponentInstance longOpComponent;
   // If events are queued while waiting for a longop to complete
   private transient EventQueue pausedQueue;
   // ---------------------------- LONGOP -----------------------------
   private boolean automationOn;
   private final Queue<Map<String, String>> messageBoxQueue = new LinkedList<Map<String, String>>();
   private transient AsyncProcess longOpProcess;
   private boolean valid = true;

   /**
    * Button flags are distinct powers of two, so they combine with bitwise OR, e.g. MSG_BTNOK |
    * MSG_BTNCANCEL = 6.
    */
   public final static int MSG_BTNCLOSE = 1;
   public static final int MSG_BTNOK = 2;
   public static final int MSG_BTNCANCEL = 4;
   public static final int MSG_BTNYES = 8;
   public static final int MSG_BTNNO = 16;

   public static final int AGENT_IE = 0;
   public static final int AGENT_FIREFOX = 1;
   public static final int AGENT_CHROME = 2;
   public static final int AGENT_SAFARI = 3;
   public static final int AGENT_OPERA = 4;

   public static final int LEFTNAV_INHERIT = 0;
   public static final int LEFTNAV_OPEN = 1;
   public static final int LEFTNAV_CLOSE = 2;

   // Constants for display methods
   public static final String DISPLAYMETHOD_STATUS = "STATUS";
   public static final String DISPLAYMETHOD_MSGBOX = "MSGBOX";

   public static final String SAVEMODE_ONLOAD = "ONLOAD";
   public static final String SAVEMODE_ONUNLOAD = "ONUNLOAD";
   public static final String SAVEMODE_ONLOADUNLOAD = "ONLOADUNLOAD";

   private static final String SYSTEM_EVENT_HANDLER = "webclient.systemeventhandler";

   private boolean lightningPortalmode;
   private boolean portalmode;
   private boolean tipportalmode;
   private SessionContext adaptorInstance = new SessionContext(this);

   private transient WorkflowDirector director;

   private transient WebClientSession origSession;

   private boolean designmode;
   private boolean mxSessionConnected;

   private String uiSessionID;

   // Whether a setsession cookie has been found
   private boolean setSessionFound;

   private String csrfToken;

   private String csrfTokenParam;

   /**
    * One generator is shared by all sessions instead of being created per session.
    */
   private static SecureRandom secureRandom = new SecureRandom();
   private boolean accessibilityMode = false;

   private boolean asyncEnabled;

   private transient EventHandlerInterface systemEventHandler;

   private String imagePath = "";
   private String cssPath = "";
   private String basePath;
   private String imageUrl;
   private String cssUrl;
   private transient Alignment alignment;
   private boolean combinedSetValue = false;
   private boolean allowInSubFrame;
   private boolean messagesOnMainPage;
   private boolean longOpChecked = true;
   private boolean advancedLongOp;
   private boolean webReplayEnabled;
   private transient WebClientSession designModeWebClientSession;
   private boolean killPop;
   private ConcurrentHashMap<String, Object> startCenterCacheMap = new ConcurrentHashMap<>();

   private String skin = "classic";
   private boolean skinSet;

   private String maximoBaseUrl;
   private String maximoContextUrl;
   private String proxyBaseUrl;
   private String proxyContextUrl;

   private String portalMsg = "";
   private String lastPortalMsg = "";
   private boolean contextChanged;

   private String defaultFormat;

   private Hashtable<String, String> cachedSkins = new Hashtable<String, String>();

   private Date timeStamp;
   /**
    * Default of 30 minutes in milliseconds (30 * 60000); init replaces it.
    */
   private long timeoutInterval = 1800000;
   private long leftContextInterval = 0;
   private boolean useLeftContext;

   private String factoryId;
   private boolean mobile;
   private boolean checkrecordlock = false;

   private boolean closed;
   private transient MXLogger uiSessionLogger;

   // userAgent and mobileUserAgent are detected locally and, therefore,
   // may differ from mobile detected upon session creation and
   // passed in as an URL parameter
   private int userAgent = -1;
   private boolean mobileUserAgent = false;

   private transient AsyncRequestManager asyncManager;
   private transient AsyncRequestManager designerAsyncManager;

   // Async requests handled since the last render and when the render timer started
   private int requestsSinceRender;
   private long renderTimerStart;

   private int docMode = -1;

   /**
    * Async request types determined by the UI.
    */
   public enum RequestType
   {
      SYNC, ASYNC, HIGHASYNC, NORENDER;

      public static RequestType valueFor(String type)
      {
         // Upper-cases first, so "async" matches ASYNC; an unknown name throws
         // IllegalArgumentException and null throws NullPointerException.
         return RequestType.valueOf(type.toUpperCase());
      }
   }

   public static final String REQUESTTYPE = "requesttype";
   private HashMap<String, Object> attributeValueMap = new HashMap<String, Object>();

   private String verticalLabels = "";

   // The kind of request the controller is dealing with
   private transient RequestType requestType = RequestType.SYNC;

   private static final int DEFAULT_ASYNCRENDERTIMELIMIT = 15;
   private static final int DEFAULT_MAXASYNCREQUESTSBEFORERENDER = 5;

   private boolean performApplink;
   private boolean allowRender;
   private boolean inFrameset;
   private transient ContainerErrorInfo sfExceptionInfo;
   private transient ContainerErrorInfo exceptionInfo;
   private transient ContainerErrorInfo questionInfo;
   private transient ContainerErrorInfo warningInfo;
   private JSONObject errorIconJSON;
   private transient ConditionalUIHelper conditionalUIHelper;
   private Map<Integer, String> regexPatterns = new HashMap<Integer, String>();

   private boolean menusCached = false;

   private int systemNavBar = -1;
   /**
    * LinkedHashMap keeps the events in the order they were handled.
    */
   private transient Map<WebClientEvent, Long> handledEvents = new LinkedHashMap<WebClientEvent, Long>();

   private String featurePack = null;

   private Object closeLock = new Object();

   // Cached result of isPostTivoli09Skin(): -1 unknown, 0 no, 1 yes
   private int postTivoli09Skin = -1;

   private boolean localStorage = true;

   private int leftNavWidth = -1;

   private List<String> tempTokens;
   private List<String> retryTokens;
   public static final String TEMP_TOKEN_PARAM = "_tt";

   @TracePrimary
   public WebClientSession(HttpSession httpSession)
   {
      // No factory id on this path, so a warning is logged; init must run first because it creates
      // the logger.
      init(httpSession,null);
      // warn for code path that doesn't provide a factory id
      if (uiSessionLogger.isWarnEnabled())
      {
         uiSessionLogger.warn("WARNING:  WebClientSession created without a factory id");
      }

   }

   @TracePrimary
   WebClientSession(HttpSession httpSession, String factoryId)
   {
      init(httpSession,factoryId);
   }

   private void init(HttpSession httpSession, String factoryid)
   {
      // The logger is set before anything else so later steps and the constructor can use it.
      uiSessionLogger = MXLoggerFactory.getLogger("maximo.webclient.uisession");

      factoryId = factoryid;
      setHttpSession(httpSession);
      setSystemEventHandler(WebClientRuntime.getWebClientProperty(SYSTEM_EVENT_HANDLER));

      // A missing or non-numeric property throws NumberFormatException, and the HTTP session's own
      // timeout is used instead: 1800 s gives 1,800,000 ms.
      try
      {
         // timeout in property is in minutes, 60 seconds per minute in milis then
         long newTimeout = Long.parseLong(WebClientRuntime.getWebClientProperty("webclient.webclientsessiontimeout"));
         // Values below 1 give 0; otherwise minutes become milliseconds, e.g. 30 gives 1,800,000.
         // The L suffix keeps the multiplication in long.
         if (newTimeout < 1)
         {
            timeoutInterval = 0;
         }
         else
         {
            timeoutInterval = newTimeout * 60000L;
         }
      }
      catch (NumberFormatException e)
      {
         // lets just use the http session
         timeoutInterval = httpSession.getMaxInactiveInterval() * 1000;
      }

      String async = WebClientRuntime.getWebClientSystemProperty("mxe.webclient.async");
      if (async != null)
      {
         // Only "true" (any case) or "1" enables async; any other value disables it, and a missing
         // property leaves the default false.
         asyncEnabled = async.equalsIgnoreCase("true") || async.equals("1");
      }
      asyncManager = new AsyncRequestManager(this);

      stamp();

      // Time allowed after leaving the application context, in seconds
      // 60 seconds
      String timeoutStr = WebClientRuntime.getWebClientSystemProperty("webclient.leavecontexttimeout", "60");
      // Portal mode forces a zero grace period after leaving the application context.
      if (getPortalMode())
      {
         // if we're in portal mode, we want to reset as soon as we leave
         timeoutStr = "0";
      }

      // Seconds become milliseconds, e.g. 60 gives 60000. A non-numeric value is ignored and the
      // interval stays at 0.
      try
      {
         leftContextInterval = Integer.parseInt(timeoutStr);
         leftContextInterval *= 1000;
      }
      catch (Exception e)
      {
      }

      // The CSRF token is generated once, as the last step of setting up the session.
      generateCSRFToken();
   }

   /**
    * The result is cached in postTivoli09Skin and recomputed only after applySkin resets it to -1.
    * It is true only for a non-empty skin path containing none of "classic", "tivoli09" or
    * "mobile". A null skin leaves the cache unset and gives false.
    */
   public boolean isPostTivoli09Skin()
   {
      if (postTivoli09Skin < 0)
      {
         String skin = getSkin();
         if (skin != null)
         {
            postTivoli09Skin = 0;
            if (!"".equals(skin) &&
                skin.indexOf("classic") == -1 &&
                skin.indexOf("tivoli09") == -1 &&
                skin.indexOf("mobile") == -1)
            {
               postTivoli09Skin = 1;
            }
         }
      }

      return (postTivoli09Skin == 1);
   }

   /**
    * Returns "" when no skin applies; otherwise the skins directory, "/", the name and a trailing
    * "/", added only when the name lacks one. For example, the name "abc" gives "<skins
    * dir>/abc/".
    */
   public String getSkin()
   {
      String skinName = getSkinName();
      
      if (skinName.isEmpty())
         return skinName;
      
      StringBuilder builder = new StringBuilder();
      builder.append(Dojo.getSkinsDirectory(request)).append('/').append(skinName);

      if (skinName.charAt(skinName.length() - 1) != '/')
         builder.append('/');

      return builder.toString();
   }
   
   /**
    * Precedence: the current app's skin, then the session skin unless it is "classic", then in
    * design mode the original session's skin, else "".
    */
   public String getSkinName()
   {
      // Is there anything set on the current app ?
      AppInstance currentApp = getCurrentApp();
      if (currentApp != null)
      {
         String appSkin = currentApp.getSkin();
         if (!WebClientRuntime.isNull(appSkin))
         {
            return appSkin;
         }
      }

      // Use the session skin if one is set and it is not the classic skin
      if ((!WebClientRuntime.isNull(skin)) && (!skin.equalsIgnoreCase("classic")))
      {
         return skin;
      }

      // In design mode, fall back to the original session's skin
      if (getDesignmode())
      {
         WebClientSession originalSession = getOriginalSession();
         if (originalSession != null)
         {
            return originalSession.getSkinName();
         }
      }

      return "";
   }

   public SessionContext getAdaptorInstance()
   {
      return adaptorInstance;
   }



   public boolean getMxSessionConnected()
   {
      return mxSessionConnected;
   }

   public void setMxSessionConnected(boolean flag)
   {
      mxSessionConnected = flag;
   }

   public boolean isConnected()
   {
      if ((mxSession != null) && (mxSession.isConnected()))
      {
         return true;
      }
      return false;
   }

   /**
    * A "skin" request parameter always wins and marks the skin as set. Without it, the system
    * property is read only until a skin has been set once.
    */
   public void applySkin()
   {
      String newSkin = getRequest().getParameter("skin");
      if (newSkin != null) // A new skin request
      {
         if (newSkin.equalsIgnoreCase("new"))
         {
            newSkin = "";
         }
         skin = newSkin;
         setDefautlFormat(null);
         skinSet = true;
         if (skin.equalsIgnoreCase("classic"))
         {
            // Not returning an error as this may have been set in an
            // automation script or something like that.
            System.out.println(getMessage("system", "deprecatedskin"));
         }
      }
      else if (!skinSet) // Use the system property if not skinSet yet ...
      {
         skin = WebClientRuntime.getWebClientSystemProperty("mxe.webclient.skin");
         setDefautlFormat(null);
         skinSet = true;
      }
      // A null skin becomes "", so later equalsIgnoreCase calls and the runtime skin never see
      // null.
      if (skin == null)
      {
         // set skin to the new default
         skin = "";
      }
      // Only the first session to get here sets the runtime-wide skin; later sessions leave it
      // alone.
      if (WebClientRuntime.getWebClientRuntime().getSkin() == null)
      {
         WebClientRuntime.getWebClientRuntime().setSkin(skin);
         if (skin.equalsIgnoreCase("classic"))
         {
            // Warn only on the first one that request a classic skin
            System.out.println(getMessage("system", "deprecatedskin"));
         }
      }
      // The URLs are rebuilt after the skin is final because they depend on it.
      updateImageUrl();
      updateCssUrl();
      /**
       * Reset this to take into account any changes to the skin ...
       * This is reset lazily when isPostTivoli09Skin() is called.
       */
      postTivoli09Skin = -1;
   }

   /**
    * localStorage is refreshed on every call, but browser detection runs once per session, while
    * userAgent is still -1.
    */
   private void setUserAgent(HttpServletRequest request)
   {
      String localStoreParam = request.getParameter("localStorage");
      if (localStoreParam != null)
      {
         localStorage = Boolean.valueOf(localStoreParam);
      }

      if (userAgent < 0)
      {
         // Get User Agent info
         String agentHeader = request.getHeader("User-Agent");
         boolean everyplace = WebClientRuntime.getWebClientRuntime().hasLicenseAccess("EVERYPLACE");

         // Mobile detection needs the EVERYPLACE license. An explicit "mobile" parameter overrides
         // header sniffing: "true" sets mobile, any other non-empty value leaves it false.
         if (everyplace)
         {
            String mobile = request.getParameter("mobile");
            if (WebClientRuntime.isNull(mobile))
            {
               String userAgent = request.getHeader("User-Agent").toUpperCase();
               if(userAgent.contains("MOBILE") ||
                  userAgent.contains("IPHONE") ||
                  userAgent.contains("IPOD") ||
                  userAgent.contains("PLAYBOOK") ||
                  userAgent.contains("ANDROID"))
               {
                  mobileUserAgent = true;
               }
            }
            else if (mobile.equals("true"))
            {
               mobileUserAgent = true;
            }
         }

         // The first match wins. Chrome is tested before Safari because Chrome's header also names
         // Safari. An unmatched header leaves userAgent at -1, so detection is tried again on the
         // next call.
         if (agentHeader.toUpperCase().indexOf("MSIE") > -1) // Some type of IE browser
         {
            userAgent = AGENT_IE;
            int verLoc = agentHeader.indexOf("MSIE");

            try
            {
               // Pull out the IE version
               if (verLoc >= 0)
               {
                  // Skips "MSIE " and reads three characters: "MSIE 9.0;" gives 9.0 and "MSIE
                  // 10.0" gives 10.0. On failure IEVersion stays -1.
                  verLoc += 5;
                  IEVersion = Double.parseDouble(agentHeader.substring(verLoc, verLoc + 3));
               }
            }
            catch (Exception ex)
            {
               // We'll just not set it then ...
               LoggingUtils.logConsoleMessages(1, "Could not correctly detect IE version");
            }
         }
         else if (agentHeader.toUpperCase().indexOf("FIREFOX") > -1) // A firefox browser
         {
            userAgent = AGENT_FIREFOX;
         }
         else if (agentHeader.toUpperCase().indexOf("CHROME") > -1) // A chrome browser
         {
            userAgent = AGENT_CHROME;
         }
         else if (agentHeader.toUpperCase().indexOf("SAFARI") > -1) // A safari browser
         {
            userAgent = AGENT_SAFARI;
         }
         else if (agentHeader.toUpperCase().indexOf("OPERA") > -1) // An opera browser
         {
            userAgent = AGENT_OPERA;
         }
      }
   }

   public boolean isMobileUserAgent()
   {
      return mobileUserAgent;
   }

   /**
    * Anything undetected or unknown, including -1, is reported as "IE".
    */
   public String getUserAgentName()
   {
      switch (userAgent)
      {
         case AGENT_IE :
            return "IE";
         case AGENT_FIREFOX :
            return "FIREFOX";
         case AGENT_CHROME :
            return "CHROME";
         case AGENT_SAFARI :
            return "SAFARI";
         case AGENT_OPERA :
            return "OPERA";
         default :
            return "IE";
      }
   }

   /**
    * Only IE maps to "IE"; every other agent, including undetected, maps to "FIREFOX".
    */
   public String getUserAgentReplacement()
   {
      switch (userAgent)
      {
         case AGENT_IE :
            return "IE";
         case AGENT_FIREFOX :
         default :
            return "FIREFOX";
      }
   }

   public int getUserAgent()
   {
      return userAgent;
   }

   /**
    * HIGHASYNC and NORENDER never render. SYNC always renders. ASYNC renders unless a low-priority
    * async request is queued; in that case time and request-count limits decide.
    */
   private boolean asyncAllowRender()
   {
      // ASYNC AND SYNC Requests will be allowed to do a render,
      // However HIGHASYNC and NORENDER will not be allowed to render at this time

      switch (requestType)
      {
         case HIGHASYNC :
         case NORENDER :
            return false;
         case ASYNC :
            // check for in Async Queue here.  If in async queue then low priority request will follow
            // so, stop render and return
            if (isAsyncEnabled() &&
                asyncManager.hasQueuedLowPriorityRequest())
            {
               // if mxe.webclient.asyncrendertimelimit is set and is equal to 0 then we always render
               // so return true
               int asyncRenderTimeLimit = DEFAULT_ASYNCRENDERTIMELIMIT;
               String mxe_Webclient_Asyncrendertimelimit = null;
               // If the server properties cannot be read, the render is skipped.
               try {
                  mxe_Webclient_Asyncrendertimelimit = MXServer.getMXServer().getProperty("mxe.webclient.asyncrendertimelimit");
               } catch (RemoteException e) {
                  e.printStackTrace();
                  return false;
               }
               if (!WebClientRuntime.isNull(mxe_Webclient_Asyncrendertimelimit))
               {
                  try
                  {
                     asyncRenderTimeLimit = Integer.parseInt(mxe_Webclient_Asyncrendertimelimit);
                  }
                  catch (NumberFormatException e)
                  {
                     // We'll just use the default in this case.
                  }
               }
               // A limit of 0 always renders. A negative limit skips the time check and goes
               // straight to the request count.
               if (asyncRenderTimeLimit == 0)
               {
                  return true;
               }
               else if ((asyncRenderTimeLimit > 0) &&
                        (System.currentTimeMillis() >= (renderTimerStart + (asyncRenderTimeLimit * 1000))))
               {
                  // the time since the render timer started is greater than the time limit
                  return true;
               }
               else
               {
                  int maxAsyncRequestsBeforeRender = DEFAULT_MAXASYNCREQUESTSBEFORERENDER;
                  String mxe_Webclient_MaxAsyncRequestsBeforeRender = null;
                  try {
                     mxe_Webclient_MaxAsyncRequestsBeforeRender = MXServer.getMXServer().getProperty("mxe.webclient.maxasyncrequestsbeforerender");
                  } catch (RemoteException e) {
                     e.printStackTrace();
                     return false;
                  }
                  if (!WebClientRuntime.isNull(mxe_Webclient_MaxAsyncRequestsBeforeRender))
                  {
                     try
                     {
                        maxAsyncRequestsBeforeRender = Integer.parseInt(mxe_Webclient_MaxAsyncRequestsBeforeRender);
                     }
                     catch (NumberFormatException e)
                     {
                        // We'll just use the default in this case.
                     }
                  }
                  // A count limit below 1 never renders on this path, even with no time limit.
                  if (maxAsyncRequestsBeforeRender < 1)
                  {
                     // a limit below 1 means no render here
                     return false;
                  }
                  else
                  {
                     // The current request is counted, so with the default 5 the render happens
                     // once requestsSinceRender reaches 4.
                     if (maxAsyncRequestsBeforeRender <= (requestsSinceRender + 1))
                     {
                        // the limit of requests since the last render has been reached, so render now
                        return true;
                     }
                  }
               }
               // still below the limits, so do not render yet
               return false;
            }
            else
               return true;
         default :
            return true;
      }
   }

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

            String debugParam = request.getParameter("debug");
            if (!WebClientRuntime.isNull(debugParam)) {
                debugParam = debugParam.replaceAll(",", "");
                try {
                    debuglevel = Integer.parseInt(debugParam);
                }
                catch (NumberFormatException e) {
                    // a debug level that is not a number leaves the level as it is
                }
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
                BaseInstance parent = changedControl.getParentInstance();
                while (parent != null && !parent.getType().equals("tabledetails")) {
                    parent = parent.getParentInstance();
                    if (parent instanceof ComponentInstance) {
                        parent = ((ComponentInstance) parent).getControl();
                    }
                }

                if (parent instanceof TableDetails) {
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
                hostName = getRequest().getHeader("Host").replaceFirst(":\\d+$", "");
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
    public void setContextChanged(boolean changed) {
        contextChanged = changed;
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
                getCurrentApp().getCurrentPage().getComponentInstance(currentFocusId)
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
 

	/**
	 * @param event
	 * @return 2 if the current event handler has no data source, otherwise 1.
	 */
	private int defaultHandler(WebClientEvent event)
	{
		// see if we are in design mode
		boolean designmode = getDesignmode();
		
		if (event == null || event.getEventStatus() == 0)
			return 1; // just quit if event is null or event is not being processed

		if (event.getValueString().equals("designerevent")) {
			event.setValue(Boolean.valueOf("true"));
			event.setStatus(0);
		}
		// special case: when certain events are going to go to a dialog, they 
		// should not fire the default handler for the current page.  please keep this list small
		if (event.getType().equals("exceptionhandled"))
		{
			event.setStatus(0); // set to not processing, since we wont process it
			setEventState(0);
			return 1;
		}
		ControlInstance callingEventHandler = getCurrentEventHandler();
		String dataSrc = callingEventHandler.getProperty("datasrc");
		
		if (WebClientRuntime.isNull(dataSrc)) {
			return 2;
		}
		else
		{
			// try to find bean and see if it has remote method of same type as event
			AppInstance app = getCurrentApp();
			// some event sources don't have a data source associated with them.
			DataBean bean = app.getDataBean(dataSrc);
			if ((bean != null) && !designmode) {
				boolean eventHandled = false;
				try
				{
					Method m = bean.getClass().getMethod(event.getType(), (Class[])null);
					
					printDebugMessage(5, "DEFAULT HANDLER handling event: " + event.getType());
					Object retInt = m.invoke(bean, (Object[])null);
					serviceability.requests.addHandledBy(event, bean);		
					
					printDebugMessage(5, "DEFAULT HANDLER DONE handling event: " + event.getType());
					
					addMXWarnings(bean.getWarnings());
					
					handleMXWarnings();
					
					// all handled events return an integer, so cast form object to integer
					if (retInt instanceof Integer) {
						int ret = ((Integer)retInt).intValue();
						// EVENT_CONTINUE lets the event fall through
						if (ret != DataBean.EVENT_CONTINUE) {
							event.setStatus(0); // set to not processing, since we are done processing it
							bean.setLastEventHandled(event);
							setEventState(ret == DataBean.EVENT_HANDLED ? 1 : 0);
							eventHandled = true;
						}
					}
				}
				catch (NoSuchMethodException e)
				{
					try
					{ 
						// try to call on business object
						bean.callRemoteMethod(event.getType());
						serviceability.requests.addHandledBy(event, bean);	
						
						clearUserInput();
						event.setStatus(0);
						bean.setLastEventHandled(event);
						setEventState(1);
						eventHandled = true;
					}
					catch (MXException mxe)
					{
						serviceability.logger.log(Level.WARNING, mxe);
						
						showMessageBox(event, mxe);
						eventHandled = true;
					}
					catch (NoSuchMethodException e1)
					{					
					}
					catch (RemoteException r)
					{
						serviceability.logger.log(Level.WARNING, r);		
						
						showMessageBox(event, "system", "remoteexception", (Object[])null);	
						eventHandled = true;
					}
				}
				catch (java.lang.IllegalArgumentException e)
				{
					serviceability.logger.log(Level.ERROR, e);
				}
				catch (java.lang.IllegalAccessException e)
				{
					serviceability.logger.log(Level.ERROR, e);
					showMessageBox(event, "system", "unknownerror", (Object[])null);
					eventHandled = true;
				}
				catch (MXException mxe)
				{
					serviceability.logger.log(Level.WARNING, mxe);
					
					showMessageBox(event, mxe);
					eventHandled = true;
				}
				catch (RemoteException r)
				{
					serviceability.logger.log(Level.WARNING, r);		
					
					showMessageBox(event, "system", "remoteexception", (Object[])null);	
					eventHandled = true;
				}
				catch (InvocationTargetException e) 
				{
					event.setStatus(0); 
					
					Throwable t = e.getTargetException();
					if (t instanceof MXApplicationWarningException) 
					{
						sendExceptionHandled(event);
						showMessageBox(event, (MXApplicationWarningException)t);
					} 
				  else if (t instanceof ESigLoginException)
				  {
				    showMessageBox(event, (ESigLoginException)t);
				  }
				  else if (t instanceof MXApplicationYesNoCancelException)
				  {
				  	showMessageBox(event, (MXException)t);
				  }
					else if (t instanceof MXException)
					{
						serviceability.logger.log(Level.WARNING, t);		

						// need to send exception handled event to the changed control
						sendExceptionHandled(event); 
						
						// give data bean a chance to show required dialog if appropriate
						MXException mxexc = bean.checkAndDistributeRequiredError((MXException)t);
						if (mxexc != null)
						{
							showMessageBox(currentEvent, mxexc);
						}
						
					}
					else
					{
							MXException mxException = MXExceptionMediator.toMXException(t);
							if (mxException != null) {
								sendExceptionHandled(event); 
								showMessageBox(event, mxException);
							}  else {
								serviceability.logger.log(Level.ERROR, t);
								showMessageBox(event, "system", "unknownerror", null);
							}
					}
					setEventState(0);
					eventHandled = true;
				}
				catch (RuntimeException e)
				{
					serviceability.logger.log(Level.ERROR, e);
					showMessageBox(event, "system", "unknownerror", null);
					eventHandled = true;
				}				
				finally
				{
					if (eventHandled){
						clearUserInput();
						return 1;
					}
				}
			}
			if (loadDialog(event.getType()) != 0 && !designmode)  //if was loaded, we are done here
			{
				if (bean != null && event.getRow() >= 0)
				{
					try
					{
						if (addMXWarnings(bean.getMboSet().getWarnings())) 
						{
							setEventState(0);
							return 1;
						}
					}
					catch (MXException e)
					{
						showMessageBox(event, e);
						setEventState(0);
						return 1;
					}
					catch (RemoteException r)
					{
						showMessageBox(event, "system", "remoteexception", null);
					}
				}
				event.setStatus(0);
				return 1;
			}
		}
		return 1;
	}

	/**
	 * some exceptions cause us to have to send an exceptionhandled event
	 * to the control that was changed by the request.
	 * @param event
	 */
	// TODO: do we need this in async mode too?
	private void sendExceptionHandled(WebClientEvent event) {
		if(requestType != RequestType.SYNC) {  //async and high async requests need not handle exception
			return;
		}
	String changedcomponentid = request.getParameter("changedcomponentid");
			if (!WebClientRuntime.isNull(changedcomponentid))
			{
				AppInstance app = getCurrentApp();
				changedcomponentid = app.getOrigId(changedcomponentid);
				PageInstance page = app.getCurrentPage();
				page.put("changedcomponentid", changedcomponentid);
				ControlInstance changedControl = page.getControlInstance(changedcomponentid);
				if (changedControl == null) 
				{
					app.getCurrentPage().focusOnLast();
				} 
				else
				{
					WebClientEvent newEvent = new WebClientEvent("exceptionhandled", changedcomponentid, event, this);
					try  {
						changedControl.handleEvent(newEvent);
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					catch(Exception e) {
						LoggingUtils.logConsoleMessages(2, "Misbehaving control ("+changedControl+"), threw an exception that it shouldn't have when handling event: " + newEvent);
						e.printStackTrace();
					}
				}
			}
		}

	public boolean hasWorkflowInfo() {
	  WorkflowDirector director = getWorkflowDirector();
	  return director != null && director.getNextDirectionBody() != null;
	}
	
	public EventQueue getEventQueue()
	{
		return eventQueue == null ? new EventQueue() : eventQueue;
	}

	public void queueEvent(WebClientEvent event)
	{
		event.setStatus(1); // mark the event as being processed
		// if we are paused, and we have a pausedqueue, stick new events into paused queue
		if (isQueuePaused() && pausedQueue != null) {
			pausedQueue.push(event);
		}
		else {
			getEventQueue().push(event);
		}
	}
	
	public String getCurrentPageId()
	{
		if (appStack != null && !appStack.empty()) {
			AppInstance appInst = appStack.peek();
			
			return appInst.getCurrentPage().getId();
		}
		return null;
	}

	public PageInstance getCurrentPage()
	{
		if (appStack != null && !appStack.empty()) {
			AppInstance appInst = appStack.peek();
			
			return appInst.getCurrentPage();
		}
		return null;
	}

	// TODO: make this search through all accepted datasources.
	public DataBean getDataBean(String beanId)
	{
		AppInstance app = getCurrentApp();
		if (app != null) {
			return app.getDataBean(beanId);
		}
		return null;
	}
	
	public boolean checkForDialogAccess(String dialogId, Element dialog) {
		try {
			WebClientEvent currentEvent = getCurrentEvent(); 
			HashSet<String> allowedApps = new HashSet(Arrays.asList(dialog.getAttribute("allowedapps").split("\\s*,\\s*")));
			if (!allowedApps.contains(getCurrentAppId()) && currentEvent.isClientEvent() && !currentEvent.isPassedSigCheck()) {
				String idToCheck;
				if(dialogId.startsWith("list_"))
					idToCheck = dialogId.substring(5);
				else
					idToCheck = dialogId;
				MboSetRemote sigOptSet = getMXSession().getMboSet("SIGOPTION");
				SqlFormat sqf = new SqlFormat(getUserInfo(), "optionname=:1 and app != :2");
				sqf.setObject(1, "SIGOPTION", "optionname", idToCheck.toUpperCase());
				sqf.setObject(2, "SIGOPTION", "app", getCurrentAppId().toUpperCase());
				sigOptSet.setWhere(sqf.format());
				sigOptSet.reset();
				if (sigOptSet.isEmpty()) {
					return true;
				}
				 
				LoggingUtils.logConsoleMessages(2, "*** Not authorized for dialog " + dialogId + " in " + getCurrentAppId() + " app ***");
				this.addWarning(new MXAccessException("access", "NotAuthorizedForMbo"));
				return false;
			}
			return true;
		} 
		catch (RemoteException e) {
			e.printStackTrace();
		}
		catch (MXException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	// Handles navigation internal to the current web client session
		public PageInstance findDialog(String dialogId) {
			if (appStack != null && !appStack.empty()) {
			  AppInstance appInst = getCurrentApp();
		
				// if we are trying to load the current dialog, just return it
			  	// TODO: This is possibly problemactic, especially if we are in the middle of a "loop" such as a multirow repeating dropdown, which
			  	// might be "loading" the current dialog.  Investigate.
				if (appInst.getCurrentPageId().equalsIgnoreCase(dialogId))
					return appInst.getCurrentPage();
	
				AppDescriptor ad = appInst.getAppDescriptor();
				Element dialogElement = null;
				boolean isListaction = false;
				if(appInst.onListTab()) {
					dialogElement = ad.getDialog("list_"+dialogId, this);
					if (dialogElement != null || dialogId.startsWith("list_")) //mark as a list action if found or if already a list_ id
						isListaction = true; 
				}
				if (dialogElement == null)
					dialogElement = ad.getDialog(dialogId, this);
				if (dialogElement != null) {
					
					if (dialogId.equalsIgnoreCase("SEARCHMORE")) {
						dialogElement = replaceQbeclearButton(dialogElement);
					}

					if(dialogId.equals("fieldhelp"))
					{
						ComponentInstance fhComponent = originalEvent.getSourceComponentInstance();

						String morehelpstring = fhComponent.getControl().getProperty("moreinformation");
						dialogElement = addMoreinfoButton(dialogElement, morehelpstring);
					}
					
					PageInstance ret = appInst.createPageInstance(this, dialogElement);
					// if dialog was on list of list page, and the list action property isn't false, then make sure it is true.  If it is false, leave false.
					if (isListaction && !ret.getProperty("listaction").equalsIgnoreCase("false"))
						ret.setProperty("listaction", "true");
					
					return ret;
				}
			}
			
			return null;		
		}
	
	/**
	 * This generates an id that doesn't match any existing control id
	 * in the current session.
	 */
	public String getUniqueId() {
	  synchronized(closeLock) {
  		String uid = Long.toString(System.currentTimeMillis());
      
      if(closed) {
        // just in case clients tries to continue using the session after close. As unlikely as it may be.
        return uid;
      }
    
  		String newId = uid;
  		int x = 1;
  		while(findControl(newId) != null) {
  			x++;
  			newId = uid + x;
  		}
  		return newId;
	  }
	}
	
	/**
	 * Looks for dialogs in the design mode session's current app just like findDialog does within an app
	 * @param dialogId
	 */
	public ControlInstance findDialogInDesignerApps(String dialogId) {
		if (appStack != null && !appStack.empty()) {
			AppInstance appInst = getDesignModeWebClientSession().getCurrentApp();

			if (appInst.getCurrentPage().getId().equals(dialogId))
				return appInst.getCurrentPage();
			
			AppDescriptor ad = appInst.getAppDescriptor();
			Element dialogElement = null;
			
			if(appInst.onListTab())
				dialogElement = ad.getDialog("list_"+dialogId, this);
			if (dialogElement == null)
				dialogElement = ad.getDialog(dialogId, this);
			
			if (dialogElement != null)
				return appInst.createPageInstance(getDesignModeWebClientSession(), dialogElement);			
		}
		
		return null;		
	}
	
	/**
	 * Sets the current longOpComponent
	 * @param component
	 */
	public void setLongOpComponent(ComponentInstance component) {
		this.longOpComponent = component;
	}
	
	/**
	 * Gets the current longOpComponent, returns null if there isn't one.
	 */
	public ComponentInstance getLongOpComponent() {
		return longOpComponent;
	}
	
	private void loadLongOpDialog(String dialogId, boolean showmessages, String longOpMessage) {
		PageInstance dialogInstance = findDialog(dialogId);

		if (dialogInstance != null) {
			// tell this dialog that it is a long op dialog.
			dialogInstance.setProperty("showmessages", showmessages+"");
			dialogInstance.setProperty("longopmessage", longOpMessage);
			dialogInstance.put("_longopPage", "1");
			
			// instantiate the dialogs datasrc
			dialogInstance.broadcastEvent(new WebClientEvent("instantiatedatasrc", dialogId, null, this));

			// process an initialization event
			dialogInstance.broadcastEvent(new WebClientEvent("initialize", dialogId, null, this));
		}
	}
	
	private boolean relockMbo() throws RemoteException, MXException
	{
		// Read the app information of current app and find out whether locking for this app is configured
		String appId = getCurrentApp().getId();
		SignatureCache sigcache = (SignatureCache)MXServer.getMXServer().getFromMaximoCache("SIGNATURE");
		MaxAppsInfo maxinfo = sigcache.getMaxAppsCache(appId.toUpperCase());
		boolean appLockEnabled = maxinfo!=null?maxinfo.isLockEnabled():false;
		
		// relock only if locking is enabled and the app's mbo is locked by this user
		AppBean appBean = (AppBean)getCurrentApp().getAppBean();
		MboRemote appMbo = appBean.getMbo();
		return appLockEnabled && appMbo.isMboLockedByMe();
	}

	public int loadDialog(String dialogId)
	{
		return loadDialog(dialogId, false, "");
	}

	public int loadDialog(String dialogId, boolean showmessages, String longOpMessage)
	{
		if (requestType != RequestType.SYNC) {
			return 0;
		}
		PageInstance dialogInstance = findDialog(dialogId);
		boolean hasAccess = true;
		// check for license key for the dialog being opened
		if (dialogInstance != null) 
		{ 
			String licensevalue = dialogInstance.getProperty("licensekey");
			WebClientRuntime wcr = WebClientRuntime.getWebClientRuntime();

			if (!WebClientRuntime.isNull(licensevalue))
			{
				hasAccess = wcr.hasLicenseAccess(licensevalue);
			}

			if (!hasAccess)
			{
				showMessageBox("system", "nolicenseforaction", null);
				getCurrentApp().popPage(dialogInstance, true);
				return 1;
			}

			// send instantiatedatasrc event, instantiating any required databeans.
			try
			{
				WebClientEvent currentEvent = getCurrentEvent();
				AppInstance app = getCurrentApp();
				String savemode = dialogInstance.getProperty("savemode");
				// save anything outstanding
				if (savemode.equalsIgnoreCase("ONLOAD") || savemode.equalsIgnoreCase("ONLOADUNLOAD"))
				{
					AppBean appBean = (AppBean)app.getAppBean();

					//if was on edithist, need to re-enter edithist after SAVE because it's read-only
					boolean editHist = false;
					if ( ( dialogId.equals("addfromlibrary") || dialogId.equals("addnewattachmentfile") || dialogId.equals("addnewattachmentwww") || dialogId.equals("viewattachments")   ) &&
							((appBean instanceof WOAppBean && ((WORemote)appBean.getMbo()).isWOInEditHist())||
							(appBean instanceof TicketAppBean && ((TicketRemote)appBean.getMbo()).isTicketInEditHist()) ))
					{
						editHist = true;
					}

					try
					{
						forceMessagesToMainPage(true);
						boolean relock = relockMbo();
						appBean.SAVE();
						if(relock){
							appBean.getMbo().lock(true);
						}
					}
					catch (MXException e)
					{
						// put up the dialog and get out of here
						showMessageBox(currentEvent, e);
						app.popPage(dialogInstance, true);
						return 1;
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
						return 0;
					}

					if (editHist)
					{
						if (appBean instanceof WOAppBean)
							((WOAppBean)appBean).EDITHIST();
						if (appBean instanceof TicketAppBean)
							((TicketAppBean)appBean).EDITHIST();
					}
				}
				
				dialogInstance.broadcastEvent(new WebClientEvent("instantiatedatasrc", dialogId, null, this));
				dialogInstance.setProperty("showmessages", showmessages+"");
				dialogInstance.setProperty("longopmessage", longOpMessage);
				if (currentEvent.getEventMap() != null && currentEvent.getEventMap().containsKey("selection"))
					dialogInstance.setProperty("selection", (String)currentEvent.getEventMap().get("selection"));
				DataBean dialogBean = dialogInstance.getDataBean();
				try
				{
					if (dialogBean != null){
						dialogBean.getMboSet();
					}
				}
				catch (MXException e)
				{
					// failed, so put up the dialog and get out of here.
					showMessageBox(currentEvent, e);
					app.popPage(dialogInstance, true);
					return 1;
				}
				if(dialogInstance.get("popme") == null)
					dialogInstance.broadcastEvent(new WebClientEvent("initialize", dialogId, null, this));
				return 1;
			}
			catch (Throwable t)
			{
				// any other failure is shown and logged, and the half-loaded dialog is closed
				serviceability.logger.log(Level.ERROR, t);
				showMessageBox("system", "unknownerror", null);
				getCurrentApp().popPage(dialogInstance, true);
			}
			return 1;
		}
		else
			return 2;
	}

	public int loadDialogInDesignerApps(String dialogId) {
		WebClientSession wcs = getDesignModeWebClientSession();
		AppInstance app = wcs.getCurrentApp();
		WebClientEvent event = new WebClientEvent("loaddialog", dialogId, null, wcs);
		event.setSourceControl(app);
		wcs.setCurrentEvent(event);
		wcs.setRequest(this.getRequest());
		wcs.setResponse(this.getResponse());

		HashMap<String, PageInstance> dialogList = app.getDesignerDialogList();
		
		if (dialogList != null)
		{
			PageInstance page = dialogList.get(dialogId.toUpperCase());
			if (page != null && !app.getPageStack().contains(page))
			{
			    page.remove("popme");
			    page.remove("popped");
			    page.setNeedsRender(true);
			    app.getAppDescriptor().loadDialogEntity(page.getElement(), app.getId(), wcs);
			    app.pushPage(page);								
			    if (page.getDataBean() == null) {
			    	page.broadcastEvent(new WebClientEvent("instantiatedatasrcdesign", dialogId, null, wcs));
			    	page.broadcastEvent(new WebClientEvent("initialize", dialogId, null, wcs));
			    }
			}
		}
		return 1;
	}
	
	public ControlInstance getControlInstance(String id) {
	  return getControlInstance(id, false);
	}
	
  public ControlInstance getControlInstance(String id, boolean tableDownload)
	{
		if (id == null || id.length() == 0) {
			return null;
		}

		AppInstance app = getCurrentApp();

		// searching for the app id returns the app
		if (id.equals(app.getId()) && !tableDownload)
			return app;
		
		// check the pagestack first, since current page might have changed on some event
		Stack<PageInstance> allPages = app.getPageStack();
		if (allPages != null) {
			int size = allPages.size();
			// never search through first page
			if (size > 2) {				
				Iterator<PageInstance> iterator = allPages.iterator();
				// skip over first page
				iterator.next();

				// try to find a dialog with this id among the other pages
				while(iterator.hasNext()) {
					PageInstance dialog = iterator.next();
					if (id.equals(dialog.getId()))
						return dialog;
				}
			}
		}
				
		// otherwise, first search current page, which might be the application page, or it might be a dialog
		PageInstance currentPage = app.getCurrentPage();
			
		ControlInstance ci = currentPage.getControlInstance(id);  // try to find control at top level
		if (ci == null) {
			// otherwise look for it in the app page
			ci = app.getApplicationPage().getControlInstance(id);
			
			// Try to find one last time in one appropriate non-modal page if current page isn't modal
			if (ci == null && currentPage.getProperty("modal").equals("false")) {			
				BaseInstance bi = locateNonModalTarget(app, currentPage, id, true);
				if (bi != null) {
					if ((bi instanceof ControlInstance))
						ci = (ControlInstance)bi;
					else if ((bi instanceof ComponentInstance))
						ci = ((ComponentInstance)bi).getControl();
				}
			}
		}
		
		return ci;
	}

  	public AppInstance getCurrentApp()
	{
		if (appStack != null && !appStack.isEmpty()) {
			return appStack.peek();
		}
		return null;
	}
	
	public String getCurrentAppId() {
		AppInstance app = getCurrentApp();
		return (app == null)? null : app.getId();
	}
	
	public AppInstance getPreviousApp()
	{
		if (appStack != null) {
			int index = appStack.size() - 2;
			if (index >= 0)
				return appStack.get(index);
		}
		return null;
	}
	
	
	public MXSession getMXSession() {		
		if (mxSession == null && request != null)
			mxSession =  (MXSession) request.getSession().getAttribute("MXSession"); 	
		
		return mxSession;
	}
	
	public HttpSession getHttpSession() {
		return httpSession;
	}
	
	public void setHttpSession(HttpSession httpSession) {
		this.httpSession = httpSession;
	}
	

	public void pushApp(AppInstance ai)
	{
		if (appStack != null) {
			appStack.push(ai);
		}
	}


	public AppInstance popApp()
	{
		if (appStack != null && appStack.size() >= 1)
		{
			AppInstance app = appStack.pop();
			app.close();
			return app;
		}
		return null;
	}

	public void clearStack()
	{
		 while(popApp() != null) {}
	}
	
	public Stack<AppInstance> getAppStack() {
		return appStack;
	}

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
			longOpProcess.getLongOpStatus();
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

	public void setMaxMessageMboSetRemote(MboSetRemote mboSet) {
		maxMessageMboSet = mboSet;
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

	public SpellingSessionAdapter getSpellSessionAdapter() {
		return spellSessionAdapter;
	}

	public void setSpellSessionAdapter(
			SpellingSessionAdapter spellSessionAdapter) {
		this.spellSessionAdapter = spellSessionAdapter;
	}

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
			longOpProcess = new AsyncProcess(this, dataSrc, event);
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
			longOpProcess = new AsyncProcess(this, dataSrc, method);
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

	/** 
	 * Queues a long operation to be run, and tells the session
	 * what the datasource is waiting on.
	 * 
	 * @param dataSrc
	 * @param method
	 */
	public boolean runLongOpQuery(DataBean dataSrc, String method, boolean showMessages, String longOpMessage)
	{  
		boolean longopdialogloaded = false;
		// Status 0 starts the operation and status 2 reports completion. Any other status returns
		// false without doing anything.
		switch (getLongOpStatus())
		{
		case 0 : // long op not started
			String eventValue = getCurrentEvent().getValueString();
			if (!showMessages)
				showMessages = eventValue.equalsIgnoreCase("advancedlongop");
			// The data bean is locked before the worker is created and started.
			dataSrc.setAsyncLock(true);
			longOpProcess = new AsyncProcess(this, dataSrc, method);
			longOpProcess.startLongOp();
			// hasLongOpCompleted reports true only while this flag is set, so it must be set
			// before the completion check below.
			longOpChecked = true;
			advancedLongOp = showMessages;
			
			long startTime =  System.currentTimeMillis(); 
			// Polls every 30 ms until the operation completes or the wait time passes. With the
			// default 3000 ms that is about 100 polls before the progress dialog is loaded.
			while (!hasQueryLongOpCompleted()) {
				long execTime = System.currentTimeMillis() - startTime;
				// if this is taking longer than the wait time show the progress dialog
				
				// the wait time comes from the webclient.longopquerydialogwaitetime property, default 3s
				// The property is read and parsed on every poll. A value that is not an integer
				// throws NumberFormatException out of this method.
				int waitTime = Integer.parseInt(WebClientRuntime.getWebClientProperty("webclient.longopquerydialogwaitetime", "3000"));
				if (execTime > waitTime) {
					loadLongOpDialog("query_longopwait", showMessages, longOpMessage);
					longopdialogloaded = true;
					break;
				}
				

				// give the thread a little time to execute before checking again
				try {
					Thread.sleep(30);
				}
				catch (InterruptedException e) {
					// An interrupt does not end the wait; the loop keeps polling.
					e.printStackTrace();
				}
			}
			// if we finished the long op right now let's clean up, otherwise we must wait
			// until either the long op finishes or the user cancels the long op via the dialog
			if (this.hasLongOpCompleted() && !longopdialogloaded)
			{
				longOpQueryCleanup();
			}
			break;
		case 2 : // long op complete
			return true;	
		}  
		return false;
	}
	
	/**
	 * Stops the long operation query, waiting up to five minutes for a running one to finish.
	 */
	public void stopLongOpQuery()
	{
		// Boolean.valueOf gives false for a missing property and true only for "true" in any case.
		// A missing "showmessages" therefore takes the cleanup path.
		Boolean showMessages = Boolean.valueOf(getCurrentApp().getCurrentPage().getProperty("showmessages"));
		if (!showMessages)
		{
			getCurrentApp().popPage();
			handleMXWarnings(false);
	
			if (longOpProcess != null) {
				// If it's already running wait for it to finish
				long startTime = System.currentTimeMillis(); 
				// Polls every 30 ms for at most 300000 ms (5 minutes), and only while the
				// operation has started and not yet completed.
				while (longOpProcess.hasLongOpStarted() && !longOpProcess.hasLongOpCompleted() && (System.currentTimeMillis() - startTime) < 300000)
				{
					try {
						Thread.sleep(30);
					} catch (InterruptedException e)
					{
					}
				} 
				
				if (longOpProcess.hasLongOpStarted() && !longOpProcess.hasLongOpCompleted())
				{
					uiSessionLogger.warn("WebClientSession.stopLongOpQuery() took over 5 minutes to complete.");
					// If the operation is still running after the wait, this returns early, so
					// longOpProcess stays set and "esigvalidated" is not removed from the app.
					return;
				}
				
				longOpProcess.stopLongOpQuery();
				longOpProcess = null;
			}
		}
		getCurrentApp().remove("esigvalidated");
	}

	public int getLongOpStatus()
	{
		// Status 0 means no operation has been queued.
		return longOpProcess == null ? 0 : longOpProcess.getLongOpStatus();
	}

	public boolean hasLongOpStarted()
	{
		return longOpProcess == null ? false : longOpProcess.hasLongOpStarted();
	}

	/**
	 * 
	 * @param longopChecked
	 */
	public void setLongOpChecked(boolean longopChecked)
	{
		this.longOpChecked = longopChecked;
	}
	
	
	public boolean hasLongOpCompleted()
	{
		// Unlike hasQueryLongOpCompleted, this is false when there is no operation or when the
		// checked flag is cleared.
		return this.longOpChecked && longOpProcess != null && longOpProcess.hasLongOpCompleted();
	}
	
	public boolean hasQueryLongOpCompleted()
	{
		// With no operation in progress, the query counts as already completed.
		return longOpProcess == null ? true : longOpProcess.hasLongOpCompleted();
	}

	public WebClientEvent getLongOpEvent()
	{
		return longOpProcess == null ? null : longOpProcess.getLongOpEvent();
	}

	public String getLongOpMethod()
	{
		return longOpProcess == null ? null : longOpProcess.getMethod();
	}

	public void finishLongOpEvent()
	{
		WebClientEvent longOpEvent = getLongOpEvent();

		if (longOpEvent != null)
		{
			// The original event is marked with status 1 before being dispatched again.
			longOpEvent.setStatus(1);
			handleEvent(longOpEvent);
		}
	}

	public void longOpCleanup()
	{
		if (longOpProcess != null)
		{
			Boolean showMessages = Boolean.valueOf(getCurrentApp().getCurrentPage().getProperty("showmessages"));
			// When the page shows messages, the worker is left in place and only the e-signature
			// flag is removed.
			if (!showMessages)
			{
				getCurrentApp().popPage();
				handleMXWarnings(false);
				longOpProcess.longOpCleanup();
				longOpProcess = null;
			}
			getCurrentApp().remove("esigvalidated");
		}
	}
	
	/**
	 * Unlike longOpCleanup, this does not pop a page. It runs when the query finished before the
	 * progress dialog was loaded, so there is no dialog page to remove.
	 */
	public void longOpQueryCleanup() {
		if (longOpProcess != null)
		{
			Boolean showMessages = Boolean.valueOf(getCurrentApp().getCurrentPage().getProperty("showmessages"));
			if (!showMessages)
			{
				handleMXWarnings(false);
				longOpProcess.longOpCleanup();
				longOpProcess = null;
			}
			getCurrentApp().remove("esigvalidated");
		}
	}

	/**
	 * Get the workflow director instance.  If it doesn't already exist create it.
	 * @return
	 */
	public WorkflowDirector getWorkflowDirector()
	{
		if (director == null)
		{
			// Created once per session and reused by later calls.
			director = new WorkflowDirector(getMXSession());
		}
		return director;
	}

	/**
	 * Get a specific property from the settings resource bundle
	 * @param prop
	 * @return
	 */
	public String getSettingsProperty(String prop)
	{
		return getSettingsProperty(prop, (String[])null);
	}

	/**
	 * Gets the MaxMessage from maxmessages based on an MXException
	 * @param mxe
	 * @return
	 */
	public MaxMessage getMaxMessage(MXException mxe)
	{
		return getMaxMessage(mxe.getErrorGroup(), mxe.getErrorKey());
	}

	/**
	 * Gets the MaxMessage object from maxmessages based on a RemoteException
	 * @param e  The RemoteException
	 * @return  The MaxMessage extracted from the RemoteException
	 */
	public MaxMessage getMaxMessage(RemoteException e)
	{		
		String msgKey = null;

		if (e instanceof UnknownHostException)
		{
			msgKey = "unknownhostexception";
		}
		else if (e instanceof ConnectException)
		{
			msgKey =  "connectexception";
		}
		else if (e instanceof MarshalException)
		{
			msgKey =  "marshalexception";
		}
		else if (e instanceof UnmarshalException)
		{
			msgKey =  "unmarshalexception";
		}
		else if (e instanceof ServerError)
		{
			// ServerError and ServerException share one message key.
			msgKey =  "serverexception";
		}
		else if (e instanceof ServerException)
		{
			msgKey =  "serverexception";
		}
		else
		{
			msgKey =  "remoteexception";
		}

		return getMaxMessage("system", msgKey);
	}

	/**
	 * Get a specific property from the settings resource bundle, preferring the skin-specific one
	 * @param prop
	 * @return
	 */
	public String getSettingsProperty(String prop, String[] params)
	{
		// With skin "classic", prop "x" is looked up as "x.classic" first and then as "x". If both
		// are missing, MissingResourceException reaches the caller.
		ResourceBundle settingsBundle = ResourceBundle.getBundle("resources.defaults.setting",getLocale());
		String value = null;

		if (settingsBundle != null) {
			String skinSuffix = "";
			String skin = getSkinName();

			if (!skin.equals(""))
				skinSuffix = "." + skin;

			try {
				value = settingsBundle.getString(prop + skinSuffix);
			} 
			catch (MissingResourceException mre)
			{	
				value = settingsBundle.getString(prop);
			}
			// Parameters are substituted with MessageFormat, so "{0}" in the value takes
			// params[0].
			if( params != null && value != null)
			{
				MessageFormat fmt = new MessageFormat(value);
				return fmt.format( params );
			}
		}

		return value;
	}

	/**
	 * Gets a specific message from maxmessages
	 * @param group
	 * @param key
	 * @return
	 */
	public MaxMessage getMaxMessage(String group, String key)
	{
		// Lookup order is the current app's message for the key, then the group's message. Any
		// failure is swallowed, so a null result falls through to the placeholder below.
		MaxMessage ret = null;

		try {
			MboSetRemote maxMessageMboSet = getMaxMessageMboSetRemote();

			if (maxMessageMboSet == null)
			{
				maxMessageMboSet = getMXSession().getMboSet("MAXMESSAGES");
				setMaxMessageMboSetRemote( maxMessageMboSet );
			}

			try {

				// check the cache
				maxMessageMboSet = getMaxMessageMboSetRemote();

				if (maxMessageMboSet == null)
				{
					maxMessageMboSet = getMXSession().getMboSet("MAXMESSAGES");
					setMaxMessageMboSetRemote( maxMessageMboSet );
				}

				try {
					if (getCurrentAppId() != null)
					{
						ret = maxMessageMboSet.getMaxMessage(getCurrentAppId(), key);
					}
				} catch (Throwable th) {
					// try to recover with a fresh set
					th.printStackTrace();
					// Any failure on the cached set replaces the cache with a fresh set and
					// retries the app lookup once.
					maxMessageMboSet = getMXSession().getMboSet("MAXMESSAGES");
					setMaxMessageMboSetRemote( maxMessageMboSet );

					ret = maxMessageMboSet.getMaxMessage(getCurrentAppId(), key);
				}

				if (ret == null)
				{   // look for it in the global set
					ret = maxMessageMboSet.getMaxMessage(group, key);
				}

			} catch (Throwable t) {
				t.printStackTrace();
			}

			if (ret == null)
			{   // go to the server to dig for it
				ret = maxMessageMboSet.getMaxMessage(group, key);
			}
		}
		catch (Throwable t)
		{
		}

		if (ret == null)
		{
			// The placeholder never leaves callers with null. Its text is "group/key", for example
			// "system/connectexception", shown as a message box with options 1.
			ret = new MaxMessage("EN-US");

			ret.setGroup(group);
			ret.setKey(key);
			ret.setDisplayMethod("MSGBOX");
			ret.setValue(group + "/" + key);
			ret.setOptions(1);
		}

		return ret;
	}


	/**
	 * Get message text from an exception
	 * @param mxe
	 * @return
	 */
	public String getMessage(MXException mxe)
	{
		String message = "";
		try {
			message = mxe.getMessage(getMXSession().getMboSet("MAXMESSAGES"));
		}
		catch (Exception e)
		{  
			// If the text cannot be resolved, the message falls back to "group/key".
			message = mxe.getErrorGroup() + "/" + mxe.getErrorKey();
		}

		message = removeControlMarker(message);

		return message;

	}

	/**
	 * Get a specific message from maxmessages
	 * @param group
	 * @param key
	 * @return
	 */
	public String getMessage(String group, String key)
	{
		return getMessage(group, key, null);
	}

	/**
	 * Get a specific message from maxmessages with parameters
	 * @param group
	 * @param key
	 * @param params
	 * @return
	 */
	public String getMessage(String group, String key, String[] params)
	{
		String message = "";
		MaxMessage maxMessage = getMaxMessage(group, key);
		if (params != null)
		{
			message = maxMessage.getMessage(params);
		}
		else
		{
			message = maxMessage.getMessage();	
		}

		message = removeControlMarker(message);	

		return message;
	}

	// strips the {control} marker from message text
	private String removeControlMarker(String message)
	{
		return WebClientRuntime.replaceString(message, "{control}", "");
	}

	/**
	 * Get a list of messages from a set of keys
	 * @param group
	 * @param key
	 * @return
	 */
	public String[] getMessages(String group, String[] key)
	{
		// A null or empty key array gives null, not an empty array.
		if (key != null && key.length != 0)
		{
			String[] ret = new String[key.length];
			for (int idxKey=0; idxKey < key.length; idxKey++)
			{
				ret[idxKey] = getMessage(group, key[idxKey]);
			}

			return ret;
		}

		return null;
	}

	/**
	 * Returns the text of a message from maxmessages for display on the client, with the
	 * message id appended when there is one.
	 * 
	 * @param group
	 * @param key
	 * @return
	 */
	public String getClientSideMessage(String group, String key)
	{
		MaxMessage message = getMaxMessage(group, key);
		String messageString = message.getMessage();
		String id = message.getId();
		// A non-empty id is appended in parentheses, as in "text (id)".
		if (id.length() > 0) {
			messageString += " ("+id+")";
		}
		return messageString;
	}

	/**
	 *  Present a messagebox to user with a list of warnings separated by newline.
	 *  
	 * @param srcEvent
	 * @param title not used
	 * @param warnings, the warnings string
	 * @param flags, the flags for the dialog box
	 */
	public void showMessageBox(WebClientEvent srcEvent, String title, String warnings, int flags)
	{
		Hashtable<String,String> messageInfo = new Hashtable<String,String>();

		messageInfo.put("value", warnings);
		messageInfo.put("options", Integer.toString(flags));
		messageInfo.put("displaymethod", "MSGBOX");
		// put it out.
		generateMessage(srcEvent, messageInfo);
	}

	/**
	 * Present a messagebox to the user.  It gets the message from maxmessages,
	 * substitutes in the parameters and removes any {control} marker.
	 * @param messageFile
	 * @param key
	 * @param params
	 */
	public void showMessageBox(WebClientEvent srcEvent, String messageFile, String key, String[] params)
	{
		showMessageBox(srcEvent, messageFile, key, (Object[]) params);
	}

	/**
	 * Present a messagebox to the user.  It gets the message from maxmessages,
	 * substitutes in the parameters and removes any {control} marker.
	 * @param messageFile
	 * @param key
	 * @param params
	 */
	public void showMessageBox(WebClientEvent srcEvent, String messageFile, String key, Object[] params)
	{
		// if we are in design mode, don't attempt to show messageboxes since there is no one
		// to answer us
		if (designmode)
			return;

		MaxMessage message = getMaxMessage(messageFile, key);

		generateMessage(srcEvent, getMessageInfo(message,params));
	}

	/**
	 * Present a messagebox to the user for the current event.  It gets the message from
	 * maxmessages, substitutes in the parameters and removes any {control} marker.
	 * @param messageFile
	 * @param key
	 * @param params
	 */
	public void showMessageBox(String messageFile, String key, String[] params)
	{
		showMessageBox(getCurrentEvent(), messageFile, key, (Object[]) params);
	}

	/**
	 * Present a messagebox to the user.  The an exception is passed to this method.
	 */
	public void showMessageBox(WebClientEvent srcEvent, MXException mxe)
	{	
		// in async mode only the invalidyorn error is shown, so just return for the rest
		if( RequestType.SYNC != requestType && !mxe.getErrorKey().equals("invalidyorn"))
		{
			return;
		}

		if (mxe instanceof ESigLoginException)
		{
			showEsigLoginDialog((ESigLoginException)mxe);	
			return;
		}

		if (mxe instanceof MXGenericException)
		{
			return;
		}

		AppInstance app = getCurrentApp();
		if (!app.isRendered())
		{
			// An app that has not rendered cannot show a box yet, so the exception goes on the
			// warning list instead.
			addWarning(mxe);
			return;
		}

		// stash away original as we will get generic warning/error messages
		if (!srcEvent.getType().equals("showwarnings"))
		{
			// This is stashed so the generic box raised for a "showwarnings" event does not
			// replace the exception the user actually hit. generateMessage reads it to choose
			// between pausing and clearing the queue.
			app.put("originalMessageException", mxe);
		}
		// need to get the literal message first
		if (mxe instanceof MXApplicationLiteralWarningException)
		{
			Hashtable<String,String> messageInfo = new Hashtable<String,String>();

			messageInfo.put("id", "");
			messageInfo.put("msgkey", "");
			messageInfo.put("msggroup", "");
			messageInfo.put("locale", getUserLanguageCode());
			messageInfo.put("displaymethod", "MSGBOX");
			// A literal warning has no id, key or group. Its text is the exception's own message
			// with options "0".
			messageInfo.put("options", "0");
			messageInfo.put("value", mxe.getMessage());
			// put it out.
			generateMessage(srcEvent, messageInfo);
		}
		else 
		{
			generateMessage(srcEvent, getMessageInfo(getMaxMessage(mxe), mxe));
		}
	}

	/**
	 * Show a message box to the user based on a remote exception thrown on the server.
	 * @param re
	 */
	public void showMessageBox(WebClientEvent srcEvent, RemoteException re)
	{
		MaxMessage message = getMaxMessage(re);

		Object[] params = new Object[0];

		generateMessage(srcEvent, getMessageInfo(message,params));
	}

	/**
	 * Present a messagebox to the user.  The an exception is passed to this method.
	 * @param mxe
	 */
	public void showMessageBox(MXException mxe)
	{
		showMessageBox(getCurrentEvent(), mxe);
	}

	private Hashtable<String,String> getMessageInfo(MaxMessage message, Object[] params)
	{
		Hashtable<String,String> messageInfo = new Hashtable<String,String>();
		String msgid = message.getId();
		messageInfo.put("id", msgid);
		messageInfo.put("msgkey", message.getKey());
		messageInfo.put("msggroup", message.getGroup());
		messageInfo.put("locale", message.getLanguage());

		messageInfo.put("dialogicon", "E");
		// check to see if we can set the dialog icon via the messageid
		if (msgid != null && msgid.length() > 1)
		{
			messageInfo.put("dialogicon", msgid.substring(msgid.length() - 1, msgid.length()));
		}

		String displayMethod = message.getDisplaymethod();

		// we need to fix up the display method for mobile apps
		if (getCurrentApp().isMobile() && 
				getCurrentApp().getPageStack().size() == 1 &&
				(!(message.getGroup().equals("workflow") && message.getKey().equals("ProcessStarted"))))
		{
			displayMethod = "MSGBOX";
		}

		messageInfo.put("displaymethod", displayMethod);
		messageInfo.put("options", Integer.toString(message.getOptions()));

		String value="";
		if (params != null)
		{
			value =  message.getTaggedMessage(params);
		}
		else 
		{
			value =  message.getTaggedMessage();
		}	

		value = removeControlMarker(value);

		messageInfo.put("value", value);
		return messageInfo;
	}

	/**
	 * @param message
	 * @param mxe
	 * @return
	 */
	private Hashtable<String,String> getMessageInfo(MaxMessage message, MXException mxe)
	{
		Hashtable<String,String> messageInfo = new Hashtable<String,String>();
		String msgid = message.getId();
		messageInfo.put("id", msgid);
		messageInfo.put("msgkey", message.getKey());
		messageInfo.put("msggroup", message.getGroup());
		messageInfo.put("locale", message.getLanguage());

		messageInfo.put("dialogicon", "E");
		// Yes/no/cancel exceptions always get the "Q" icon, whatever their message id.
		if (mxe instanceof MXApplicationYesNoCancelException)
		{
			messageInfo.put("dialogicon", "Q");
		}
		else
		{
			// check to see if we can set the dialog icon via the messageid
			if (msgid != null && msgid.length() > 1)
			{
				messageInfo.put("dialogicon", msgid.substring(msgid.length() - 1, msgid.length()));
			}		
		}
		
		String displayMethod = message.getDisplaymethod();

		// we need to fix up the display method for mobile apps
		if (getCurrentApp().isMobile() && 
				getCurrentApp().getPageStack().size() == 1 &&
			(!(message.getGroup().equals("workflow") && message.getKey().startsWith("Process"))))
		{
			displayMethod = "MSGBOX";
		}

		messageInfo.put("displaymethod", displayMethod);
		messageInfo.put("options", Integer.toString(message.getOptions()));
		messageInfo.put("value", getMessage(mxe));
		
		return messageInfo;
	}

	private void generateMessage(WebClientEvent srcEvent, Hashtable<String,String> messageInfo)
	{
		// if we have a long op going on - we need to come back to the long op event after they are done - 
		// otherwise just use the current event
		AppInstance app = getCurrentApp();
		
		if (hasLongOpStarted())
		{
			// During a long operation, the answer to the box must return to the operation's event
			// rather than the current one.
			app.put("originalMessageEvent", getLongOpEvent());
		}
		else if (!srcEvent.getType().equals("showwarnings"))
		{
			app.put("originalMessageEvent", srcEvent);
		}

		String displaymethod = messageInfo.get("displaymethod");

		if (displaymethod == null)
		{
			displaymethod = "MSGBOX";
			messageInfo.put("displaymethod", displaymethod);
		}

		if (displaymethod.equals("MSGBOX"))
		{   // for warnings pause the queue to hold up other events until this messagebox is done;
			// for an error remove all queued events
			MXException mxe = (MXException)app.get("originalMessageException");
			// Warnings, the showwarnings event and the case with no stashed exception only pause
			// the queue. Any other exception clears all queued events first.
			if( srcEvent.getType().equals("showwarnings") || mxe == null || mxe instanceof MXApplicationWarningException )
			{
				pauseQueue();
			}
			else
			{
				this.handleEvent(new WebClientEvent("clearqueue",app.getId(),null,this));
			}
			// Boxes are queued in arrival order, so several messages from one request are shown
			// one after another.
			messageBoxQueue.add(messageInfo);
		}
		else
		{
			// Non-MSGBOX messages are not queued. They are stored on the app as a server message
			// of type "0".
			app.put("servermessage", messageInfo.get("value"));
			app.put("servermessagetype", "0");
		}
				
	}
	/**
	 * PRIVATE
	 * @param messageInfo
	 */
	private void generateMessageBox(Map<String,String> messageInfo)
	{
		// if we are running asynch, no response will be waiting for the message box, so just sit tight
		// till we are done with the synch stuff
		if (requestType == RequestType.SYNC) 
		{
			String msgboxId = "msgbox";

			Element messageboxElement = getCurrentApp().getAppDescriptor().getDialog(msgboxId, this);

			if (messageboxElement != null)
			{
				PageInstance pi = getCurrentApp().createPageInstance(this, messageboxElement);

				// make sure we make it a relevent value
				String label = messageInfo.get("label");

				if (!WebClientRuntime.isNull(label))
				{
					// Only label and value pass through makesafevalue. The other properties are
					// set as given.
					pi.setProperty("label", WebClientRuntime.makesafevalue(label));
				}
				pi.setProperty("value", WebClientRuntime.makesafevalue(messageInfo.get("value")));

				pi.setProperty("msgId", messageInfo.get("id") );
				pi.setProperty("options", messageInfo.get("options"));
				pi.setProperty("displaymethod", messageInfo.get("displaymethod"));
				pi.setProperty("preformattedtext", messageInfo.get("preformattedtext"));

				// get the icon for the messagebox
				pi.setProperty("icon", getDialogIcon(messageInfo.get("dialogicon")));

				pi.broadcastEvent(new WebClientEvent("initialize", msgboxId, null, this));
			}
		}
	}

	/**
	 * PUBLIC
	 * @param messageInfo
	 */
	public void generateMessageBoxForTable(Hashtable<String,String> messageInfo)
	{
		generateMessageBox(messageInfo);
	}

	/**
	 * PUBLIC
	 * @param message
	 * @param mxe
	 * @return
	 */
	public Hashtable<String,String> getMessageInfoForTable(MaxMessage message, MXException mxe)
	{
		return getMessageInfo( message, mxe);
	}

	/**
	 * PUBLIC
	 * @param message
	 * @param params
	 * @return
	 */
	public Hashtable<String,String> getMessageInfoForTable(MaxMessage message, Object[] params)
	{
		return getMessageInfo( message, params);
	}

	/**
	 * PUBLIC
	 * @param srcExcept
	 */
	public void showEsigLoginDialog(ESigLoginException srcExcept)
	{
		getCurrentApp().put("esigexceptioninfo", srcExcept);
		loadDialog("esiglogindialog");
	}

	public boolean addMXWarnings(MXException[] warnings)
	{
		if (warnings != null && warnings.length > 0)
		{
			for (int idx = 0; idx < warnings.length; idx++)
			{
				addWarning(warnings[idx]);
			}

			return true;
		}

		return false;
	}

	/**
	 * This method will take any warnings on the warnings list and return a messagebox with their text
	 */
	public boolean handleMXWarnings()
	{
		return handleMXWarnings(true);
	}

	/**
	 * This method will take any warnings on the warnings list and return a messagebox with their text
	 */
	public boolean handleMXWarnings(boolean showMultipleWarningsSeparately)
	{
		String currentEventType = getCurrentEvent().getType();
		String waitWarn = null;

		try
		{
			waitWarn = (String) getRequest().getAttribute("waitwarnings");
		}
		catch (Throwable e)
		{
		}

		// Sometimes asynchronous events can happen - particularly with long ops and data binding.  In those cases
		// we need to wait for the event to render first before we can show warnings
		if (!currentEventType.equals("returnwithvalue") &&
				WebClientRuntime.isNull(waitWarn))
		{

			boolean hasWarnings = hasWarnings();

			// With more than one warning and combined display requested, the list is drained into
			// a single literal warning joined by newlines. For example, three warnings become one
			// message with two newlines.
			if (hasWarnings && warningList.size() > 1 && !showMultipleWarningsSeparately)
			{
				StringBuffer allWarnings = new StringBuffer("");

				while (!warningList.isEmpty())
				{
					allWarnings.append(getMessage(warningList.remove(0)));

					if (!warningList.isEmpty())
					{
						allWarnings.append("\n");
					}
				}

				addWarning(new MXApplicationLiteralWarningException(allWarnings.toString()));
			}

			// This is the value taken before merging, so it stays true when several warnings were
			// collapsed into one.
			return hasWarnings;
		}

		return false;
	}

	/**
	 * Posts the user's answer to a yes/no/cancel exception to the server
	 * 
	 * @param mxe
	 * @param msgReturn
	 */
	public void setUserInput(MXException mxe, int msgReturn)
	{
		// Only yes/no/cancel exceptions carry an answer to post. Other exception types are
		// ignored.
		if (mxe instanceof MXApplicationYesNoCancelException)
		{
			try
			{
				MXSession s = getMXSession();        	
				((MXApplicationYesNoCancelException) mxe).postUserInput(s.getMXServerRemote(), msgReturn, s.getUserInfo());
			}
			catch (MXException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void clearUserInput()
	{
		try
		{
			MXSession s = getMXSession();        	
			s.getMXServerRemote().clearUserInput(s.getUserInfo());
		}
		catch (MXException e)
		{
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Long op code for doing this
	 * @param datasrc
	 */
	public void showLongopDialog(String datasrc)
	{
		queueEvent(new WebClientEvent("initializeop","longop",datasrc,this));
	}

	
	public void gotoApplink(String url)
	{ 
		String maximoUrl = null;

		// The url must be non-empty. A leading '?' means a query for the ui servlet: "?x=1"
		// becomes "<context>/ui/?x=1".
		if (url.charAt(0) == '?')	// derived from ui
		{
			String servletBase = getMaximoRequestContextURL();
			maximoUrl = servletBase + "/ui/" + url;
		}
		else	// derived from ref/applink
		{
			maximoUrl = url;
		}

		// add our session id parameter to the URL
		url = maximoUrl + ( maximoUrl.indexOf("?") >= 0 ? "&" : "?" ) + getUISessionUrlParameter();

		// if we have debug turned on in our current session, add that to the applink
		if (debuglevel > 0)
		{
			url = url + "&debug=" + debuglevel;
		}

		if (getPortalMode())
		{
			// "&" is always correct here because the session parameter above guarantees the url
			// already has a query.
			url = url + "&portalmode=true";
		}

		performApplink(true);
		
		// force the applink conditions
		getCurrentApp().setRedirectURL(url);
		// Rendering is cancelled so the response carries the redirect instead of a page.
		currentEvent.cancelRender();
	}

	public boolean handleDialogOK(boolean advancedLongOp) throws RemoteException
	{
		return handleDialogOK(advancedLongOp, "");
	}

  /**
   * Handle the press of a modal dialog OK button. Completes the current application
   * event execution if it represents one.  If the event is a dolongop event, or an
   * advanced or list-tab long op is requested, runs it as a long op with the given message.
   */
  public boolean handleDialogOK(boolean advancedLongOp, String longOpMessage) throws RemoteException {
    WebClientEvent currentEvent = getCurrentEvent();
    AppInstance app = getCurrentApp();
    PageInstance pageInstance = app.getCurrentPage();

    // Completion is skipped when a long op is already running or the event's message return is MSG_BTNCANCEL,
    // but the long-op status and savemode steps below still run.
    if (!hasLongOpStarted() && currentEvent.getMessageReturn() != MSG_BTNCANCEL)  {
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
          MXException requiredError = bean.checkAndDistributeRequiredError(e);
          if (requiredError != null) {
            showMessageBox(currentEvent, requiredError);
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
       // Any failure yields an empty set, so no app is listed.
       return new HashSet<String>();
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

  public void setMobile(boolean mobile) {
    this.mobile = mobile;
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
          HttpSession session = this.getRequest().getSession();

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

            String sExistingKeyValue = perfData.get(keyName);
            String sExistingCountValue = perfNum.get(keyName);
            // Each call adds the value to the running total and bumps the count. Example: 100 then
            // 50 for key "x" leave data x="150" and number x="2".
            long addKeyValue = sInputValue;
            int addCountOfKey = 1;

            if (sExistingKeyValue != null) {
              addKeyValue = sInputValue + Long.parseLong(sExistingKeyValue);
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
          HttpSession session = this.getRequest().getSession();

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
         // This is not gated by perfStat, so the data is removed even while tracking is off.
         HttpSession session = this.getRequest().getSession();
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
  public void valueBound(HttpSessionBindingEvent event) {
  }

  @Override
  public void valueUnbound(HttpSessionBindingEvent event) {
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
					morehelpElement = parent.getOwnerDocument().importNode(morehelpElement, true);
					morehelpElement.getAttributes().getNamedItem("value").setNodeValue(value);
					if(moreinfoButton != null) {
						parent.removeChild(moreinfoButton);
					}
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
			return getMaximoBaseURL() + requestURI;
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
	    longOpProcess = null;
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
		return startCenterCacheMap.get(key);
	}

	public void setStartCenterCache(String key, Object value)
	{
		// Null keys or values are ignored rather than stored.
		if (key != null && value != null)
		{
			startCenterCacheMap.put(key, value);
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
					Object entry = data.get(i + 1);
					if (entry != null){
						if(entry instanceof HashMap){
							Map<String,String> report = (HashMap<String,String>) entry;
							String repNum = report.get("report.reportnum");
							String repApp = report.get("appname");
							String repName = report.get("reportname");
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

		if((longOpProcess != null) && (longOpProcess.getLongOpStatus() == 1))
		{
			longOpProcess.startLongOp();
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
            String idAndRow[] = WebClientRuntime.parseParamForRow(this, targetId);
            String row = idAndRow[1];
            targetId = idAndRow[0];
            BaseInstance creatingInstance = null;

            // a setvalue target without a row marker may still belong to a table details row
            if (row == null && eventType.equals("setvalue"))
                row = fixRowForTableDetails(targetId);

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
            event = new WebClientEvent(eventType, targetId, value, row, additionalEvent, additionalEventValue,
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
        String[] idAndRow;
        String changedId;
        idAndRow = WebClientRuntime.parseParamForRow(this, request.getParameter("changedcomponentid"));
        changedId = idAndRow[0];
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
                value, additionalEvent, additionalEventValue, request.getParameter("uniqueid"),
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

            profRem = mxsession.getProfile();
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
                if (retryTokens != null) {
                    retryTokens.clear();
                }
                if (uiSessionLogger.isDebugEnabled()) {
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
