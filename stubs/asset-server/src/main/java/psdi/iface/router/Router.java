// Stands in for the asset server's integration router: hands out the message handlers by name.
package psdi.iface.router;

import java.util.HashMap;
import java.util.Map;

public class Router {

	private static final Map<String, Object> handlers = new HashMap<String, Object>();

	static {
		handlers.put("TWILIOSMS", new TwilioHandler());
	}

	public static Object getHandler(String name) {
		return handlers.get(name);
	}
}
