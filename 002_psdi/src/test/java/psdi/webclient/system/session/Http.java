/*
 * Builds servlet objects as dynamic proxies that answer from a map of values, and uses them to
 * drive WebClientSession. session makes an HttpSession whose servlet context hands out a request
 * dispatcher; its include records a call in includes and renders the session found on the
 * request's wcs attribute. request puts parameters and headers under getParameter: and getHeader:
 * keys. send adds the session's uisessionid and csrftoken before handling the request, and loaded
 * creates a signed-in session and sends it a loadapp request.
 */
package psdi.webclient.system.session;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import psdi.util.MXSession;

/**
 * Plain servlet objects for the session tests: a request of parameters and headers, its HTTP session and a response.
 */
public class Http
{
    /**
     * Shared by all tests and not cleared in this class. A test that counts includes has to clear
     * it first.
     */
    static final List<String> includes = new ArrayList<String>();

    /**
     * There are two kinds of key. A plain method name returns its value as is. A name plus ':'
     * plus the first argument serves getAttribute, getParameter and getHeader, and setAttribute
     * and removeAttribute write the getAttribute: keys, so an attribute that is set can be read
     * back. Any other method returns false, 0, 0L or null by its return type. hashCode and equals
     * go by identity.
     */
    @SuppressWarnings("unchecked")
    static <T> T fake(Class<T> type, Map<String, Object> values)
    {
        return (T) Proxy.newProxyInstance(Http.class.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
            String n = m.getName();
            if (n.equals("getAttribute") || n.equals("getParameter") || n.equals("getHeader"))
                return values.get(n + ":" + args[0]);
            if (n.equals("setAttribute"))
                return values.put("getAttribute:" + args[0], args[1]);
            if (n.equals("removeAttribute"))
                return values.remove("getAttribute:" + args[0]);
            if (n.equals("getSession"))
                return values.get("session");
            if (n.equals("getParameterMap"))
            {
                Map<String, String[]> params = new HashMap<String, String[]>();
                values.forEach((k, v) -> {
                    if (k.startsWith("getParameter:"))
                        params.put(k.substring(13), new String[] { (String) v });
                });
                return params;
            }
            if (n.equals("getParameterNames") || n.equals("getHeaderNames"))
                return Collections.emptyEnumeration();
            if (n.equals("hashCode"))
                return System.identityHashCode(p);
            if (n.equals("equals"))
                return p == args[0];
            if (values.containsKey(n))
                return values.get(n);
            Class<?> r = m.getReturnType();
            return r == boolean.class ? false : r == int.class ? 0 : r == long.class ? 0L : null;
        });
    }

    /**
     * maxInactiveSeconds is what getMaxInactiveInterval returns. The session holds a server
     * session connected as admin under the MXSession attribute, so a web session created on it
     * starts signed in.
     */
    static HttpSession session(int maxInactiveSeconds) throws Exception
    {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("getMaxInactiveInterval", maxInactiveSeconds);
        RequestDispatcher rd = fake(RequestDispatcher.class, new HashMap<String, Object>());
        Map<String, Object> ctx = new HashMap<String, Object>();
        // The context returns this dispatcher for any path. include renders only when the request
        // carries a wcs attribute, which send sets.
        ctx.put("getRequestDispatcher", Proxy.newProxyInstance(Http.class.getClassLoader(), new Class<?>[] { RequestDispatcher.class }, (p, m, args) -> {
            if (m.getName().equals("include"))
            {
                includes.add("response.jsp");
                // as response.jsp: the session draws a background request and starts a waiting long operation
                WebClientSession wcs = (WebClientSession) ((HttpServletRequest) args[0]).getAttribute("wcs");
                if (wcs != null)
                    wcs.processRender();
            }
            return null;
        }));
        values.put("getServletContext", fake(ServletContext.class, ctx));
        HttpSession s = fake(HttpSession.class, values);
        MXSession mxs = MXSession.getSession();
        mxs.setUserName("admin");
        mxs.connect();
        s.setAttribute("MXSession", mxs);
        return s;
    }

    public static HttpServletRequest request(HttpSession session, String... paramsAndHeaders)
    {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("session", session);
        values.put("getHeader:User-Agent", "Mozilla/5.0 Firefox/115.0");
        values.put("getServerName", "localhost");
        values.put("getServerPort", 8080);
        values.put("getScheme", "http");
        values.put("getContextPath", "");
        values.put("getRequestURI", "/ui/");
        // Arguments come in key/value pairs, so the count must be even. A key starting with H: is
        // a header: "H:Host", "localhost:8080" becomes getHeader:Host, and "event", "loadapp"
        // becomes getParameter:event.
        for (int i = 0; i < paramsAndHeaders.length; i += 2)
        {
            String k = paramsAndHeaders[i];
            values.put(k.startsWith("H:") ? "getHeader:" + k.substring(2) : "getParameter:" + k, paramsAndHeaders[i + 1]);
        }
        return fake(HttpServletRequest.class, values);
    }

    public static HttpServletResponse response()
    {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("getWriter", new PrintWriter(new StringWriter()));
        return fake(HttpServletResponse.class, values);
    }

    /**
     * A signed-in session with the given app loaded through a loadapp request.
     */
    public static WebClientSession loaded(String app) throws Exception
    {
        HttpSession s = session(1800);
        HttpServletRequest req = request(s, "event", "loadapp", "value", app);
        // The same request both creates the session and is handled by it, so its loadapp event
        // runs once. Each call gets its own response.
        WebClientSession wcs = WebClientSessionFactory.getWebClientSessionFactory().createSession(req, response());
        wcs.handleRequest(req, response());
        return wcs;
    }

    /**
     * Sends one event with the session's CSRF token, as the browser does for a plain request; the session is kept on
     * the request as the servlet keeps it.
     */
    public static void send(WebClientSession wcs, String... params) throws Exception
    {
        // The given pairs are copied first and the two session pairs are appended after them. For
        // example, event, x becomes event, x, uisessionid, id, csrftoken, token.
        String[] all = new String[params.length + 4];
        System.arraycopy(params, 0, all, 0, params.length);
        all[params.length] = "uisessionid";
        all[params.length + 1] = wcs.getUISessionID();
        all[params.length + 2] = "csrftoken";
        all[params.length + 3] = wcs.getCSRFToken();
        HttpServletRequest req = request(wcs.getHttpSession(), all);
        // Setting wcs lets the dispatcher's include find and render this session.
        req.setAttribute("wcs", wcs);
        wcs.handleRequest(req, response());
    }
}
