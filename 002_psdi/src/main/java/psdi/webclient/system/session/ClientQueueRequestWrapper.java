/*
 * Wraps a request so that its parameters are its own overlaid with one event map's values, each as
 * a single string. All three parameter accessors read this merged map.
 */
package psdi.webclient.system.session;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Serves the values of one queued client event as request parameters, in front of the request's own.
 */
public class ClientQueueRequestWrapper extends HttpServletRequestWrapper
{
    private Map<String, String[]> parameters = new HashMap<String, String[]>();

    public ClientQueueRequestWrapper(HttpServletRequest request, Map<String, Object> eventMap)
    {
        super(request);
        // Copying the request's parameters first lets event values with the same name replace
        // them.
        parameters.putAll(request.getParameterMap());
        for (Map.Entry<String, Object> entry : eventMap.entrySet())
        {
            // A null event value is skipped and leaves any request parameter of that name in
            // place. Other values become one-element arrays through String.valueOf, so 5 becomes
            // {"5"}.
            if (entry.getValue() != null)
            {
                parameters.put(entry.getKey(), new String[] { String.valueOf(entry.getValue()) });
            }
        }
    }

    public String getParameter(String name)
    {
        String[] values = parameters.get(name);
        // For a parameter with several values, only the first is returned.
        return values == null ? null : values[0];
    }

    public Map<String, String[]> getParameterMap()
    {
        // Read-only view, so callers cannot change the merged parameters.
        return Collections.unmodifiableMap(parameters);
    }

    public Enumeration<String> getParameterNames()
    {
        return Collections.enumeration(parameters.keySet());
    }
}
