// Stands in for the web client's runtime: its settings, control registry, libraries, descriptor caches and helpers.
package psdi.webclient.system.runtime;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import psdi.server.MXServer;
import psdi.util.MXSession;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.erm.EntityRelationshipModel;
import psdi.webclient.system.session.WebClientSession;
import psdi.webclient.system.session.WebClientSessionManager;

public class WebClientRuntime
{
    private static WebClientRuntime runtime;
    private static Properties settings = new Properties();

    private Map<String, ControlDescriptor> controlDescriptors = new HashMap<String, ControlDescriptor>();
    private Map<String, String> controlClasses = new HashMap<String, String>();
    private Map<String, LibraryDescriptor> libraries = new HashMap<String, LibraryDescriptor>();
    private Map<String, AppDescriptor> appDescriptors = new HashMap<String, AppDescriptor>();
    private Map<String, String> appXML = new HashMap<String, String>();
    private Map<String, EntityRelationshipModel> ermCache = new HashMap<String, EntityRelationshipModel>();
    private String skin;

    static
    {
        try (InputStream in = WebClientRuntime.class.getResourceAsStream("/webclient.properties"))
        {
            if (in != null)
                settings.load(in);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized WebClientRuntime getWebClientRuntime()
    {
        if (runtime == null)
        {
            runtime = new WebClientRuntime();
            runtime.loadControls();
        }
        return runtime;
    }

    private void loadControls()
    {
        try (InputStream in = WebClientRuntime.class.getResourceAsStream("/controls.xml"))
        {
            NodeList controls = loadDOM(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getDocumentElement().getElementsByTagName("control");
            for (int i = 0; i < controls.getLength(); i++)
            {
                Element el = (Element) controls.item(i);
                ControlDescriptor cd = "true".equals(el.getAttribute("datasrc")) ? new DatasrcDescriptor() : new ControlDescriptor();
                cd.setName(el.getAttribute("name"));
                cd.setElement(el);
                cd.loadProperties(el);
                controlDescriptors.put(cd.getName(), cd);
                controlClasses.put(cd.getName(), el.getAttribute("class"));
            }
        }
        catch (Exception e)
        {
            throw new IllegalStateException("The control registry could not be read", e);
        }
    }

    public static String getWebClientProperty(String key)
    {
        return System.getProperty(key, settings.getProperty(key));
    }

    public static String getWebClientProperty(String key, String defaultValue)
    {
        String value = getWebClientProperty(key);
        return value == null ? defaultValue : value;
    }

    public static String getWebClientSystemProperty(String key)
    {
        try
        {
            return MXServer.getMXServer().getProperty(key);
        }
        catch (RemoteException e)
        {
            return null;
        }
    }

    public static String getWebClientSystemProperty(String key, String defaultValue)
    {
        String value = getWebClientSystemProperty(key);
        return value == null ? defaultValue : value;
    }

    public boolean hasLicenseAccess(String licenseKey)
    {
        return false;
    }

    public ControlDescriptor getControlDescriptor(String name)
    {
        return controlDescriptors.get(name);
    }

    public ControlInstance newControl(String tagName)
    {
        String className = controlClasses.get(tagName);
        try
        {
            return (ControlInstance) Class.forName(className == null || className.length() == 0 ? ControlInstance.class.getName() : className).getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException("Control " + tagName + " could not be created", e);
        }
    }

    public synchronized LibraryDescriptor getLibraryDescriptor(String name, WebClientSession wcs)
    {
        LibraryDescriptor ld = libraries.get(name);
        if (ld == null)
        {
            ld = new LibraryDescriptor(name);
            libraries.put(name, ld);
            ld.initialize(name, wcs);
        }
        return ld;
    }

    public synchronized AppDescriptor getAppDescriptor(String appName, WebClientSession wcs)
    {
        AppDescriptor ad = appDescriptors.get(appName);
        if (ad == null)
        {
            ad = new AppDescriptor(appName);
            ad.initialize(appName, wcs);
            if (ad.getMainPage() == null)
                return null;
            appDescriptors.put(appName, ad);
        }
        return ad;
    }

    public synchronized String getAppXML(String appName)
    {
        return appXML.get(appName);
    }

    public synchronized void setAppXML(String appName, String xml)
    {
        appXML.put(appName, xml);
    }

    public synchronized boolean hasERMinCache(String appName)
    {
        return ermCache.containsKey(appName);
    }

    public synchronized void addToERMCache(String appName, EntityRelationshipModel erm)
    {
        ermCache.put(appName, erm);
    }

    public synchronized EntityRelationshipModel getEntityRelationshipModel(String appName)
    {
        return ermCache.get(appName);
    }

    public synchronized void reset()
    {
        libraries.clear();
        appDescriptors.clear();
        appXML.clear();
        ermCache.clear();
    }

    public String getSkin()
    {
        return skin;
    }

    public void setSkin(String skin)
    {
        this.skin = skin;
    }

    public boolean canUseStaticIds()
    {
        return Boolean.parseBoolean(getWebClientProperty("webclient.staticids", "false"));
    }

    public String getHelpUrl(String plugin, String topic, String anchor)
    {
        return getWebClientProperty("webclient.helpurl", "help") + "/" + plugin + "/" + topic + (isNull(anchor) ? "" : "#" + anchor);
    }

    public WebClientSession getWebClientSession(HttpServletRequest request)
    {
        HttpSession session = request.getSession(false);
        if (session == null)
            return null;
        WebClientSessionManager wcsm = (WebClientSessionManager) session.getAttribute("_WCSM_");
        return wcsm == null ? null : wcsm.getWebClientSession(request);
    }

    public static String getAppDescFromCache(String appId, MXSession mxs, String langCode)
    {
        try
        {
            String desc = MXServer.getMXServer().queryString("select description from maxapps where upper(app) = ?", appId.toUpperCase());
            return desc == null ? "" : desc;
        }
        catch (RemoteException e)
        {
            return "";
        }
    }

    public static boolean isMTEnabled()
    {
        return MXServer.isMTEnabled();
    }

    public static String getMTtenantId()
    {
        return getWebClientSystemProperty("mxe.tenantid", "");
    }

    public static int sendEvent(WebClientEvent event)
    {
        return event.getWebClientSession().handleEvent(event);
    }

    // A value as the user typed it, without the screen's formatting (white space around it).
    public static String unFormatString(String value)
    {
        return value == null ? null : value.trim();
    }

    public static boolean isNull(String value)
    {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isNullCheck(String value)
    {
        return isNull(value) || value.equalsIgnoreCase("null");
    }

    public static Document loadDOM(String xml)
    {
        try
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("The XML could not be parsed", e);
        }
    }

    public static String makesafevalue(String value)
    {
        if (value == null)
            return null;
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static String decodeSafevalue(String value)
    {
        if (value == null)
            return null;
        return value.replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&");
    }

    public static String[] parseParamForRow(WebClientSession wcs, String param)
    {
        String[] ret = new String[2];
        if (param != null)
        {
            int marker = param.indexOf("[R:");
            if (marker >= 0 && param.endsWith("]"))
            {
                ret[0] = param.substring(0, marker);
                ret[1] = param.substring(marker + 3, param.length() - 1);
            }
            else
            {
                ret[0] = param;
            }
        }
        return ret;
    }

    public static String removeRowMarker(String id)
    {
        return parseParamForRow(null, id)[0];
    }

    public static String replaceString(String value, String from, String to)
    {
        return value == null ? null : value.replace(from, to);
    }

    public static String getMaximoBaseURL(HttpServletRequest request)
    {
        return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort();
    }

    public static String getMaximoRequestContextURL(HttpServletRequest request)
    {
        return getMaximoBaseURL(request) + request.getContextPath();
    }

    public static String getMaximoRequestURL(HttpServletRequest request)
    {
        return getMaximoBaseURL(request) + request.getRequestURI();
    }
}
