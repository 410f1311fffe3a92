package psdi.webclient.system.session;
import com.ibm.json.java.JSONObject;
import java.rmi.RemoteException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingListener;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;
import psdi.util.logging.annotations.TracePrimary;
import psdi.webclient.beans.common.SpellingSessionAdapter;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.ComponentInstance;
import psdi.webclient.system.controller.ContainerErrorInfo;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.EventHandlerInterface;
import psdi.webclient.system.controller.EventQueue;
import psdi.webclient.system.controller.SessionContext;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.dojo.Dojo;
import psdi.webclient.system.runtime.LoggingUtils;
import psdi.webclient.system.runtime.WebClientRuntime;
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
   private transient ComponentInstance longOp;
   // If events are queued while waiting for a longop to complete
   private transient EventQueue pausedQueue;
   // ---------------------------- LONGOP -----------------------------
   private boolean automationOn;
   private final Queue<Map<String, String>> messageBoxQueue = new LinkedList<Map<String, String>>();
   private transient AsyncProcess runnableObj;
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
         if (skin.equalsIgnoreCase("new"))
         {
            skin = "";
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
         String AGENT = request.getHeader("User-Agent");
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
         if (AGENT.toUpperCase().indexOf("MSIE") > -1) // Some type of IE browser
         {
            userAgent = AGENT_IE;
            int verLoc = AGENT.indexOf("MSIE");

            try
            {
               // Pull out the IE version
               if (verLoc >= 0)
               {
                  // Skips "MSIE " and reads three characters: "MSIE 9.0;" gives 9.0 and "MSIE
                  // 10.0" gives 10.0. On failure IEVersion stays -1.
                  verLoc += 5;
                  IEVersion = Double.parseDouble(AGENT.substring(verLoc, verLoc + 3));
               }
            }
            catch (Exception ex)
            {
               // We'll just not set it then ...
               LoggingUtils.logConsoleMessages(1, "Could not correctly detect IE version");
            }
         }
         else if (AGENT.toUpperCase().indexOf("FIREFOX") > -1) // A firefox browser
         {
            userAgent = AGENT_FIREFOX;
         }
         else if (AGENT.toUpperCase().indexOf("CHROME") > -1) // A chrome browser
         {
            userAgent = AGENT_CHROME;
         }
         else if (AGENT.toUpperCase().indexOf("SAFARI") > -1) // A safari browser
         {
            userAgent = AGENT_SAFARI;
         }
         else if (AGENT.toUpperCase().indexOf("OPERA") > -1) // An opera browser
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

}
