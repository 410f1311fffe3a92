// Stands in for the asset server's SMS handler: SMS cannot be sent from here, so each message is kept in sent.
package psdi.iface.router;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TwilioHandler {

	public static final List<String[]> sent = new ArrayList<String[]>();

	private String to;

	public void setTo(String to) {
		this.to = to;
	}

	public void invoke(Map<String, ?> metaData, byte[] data) {
		sent.add(new String[] { to, new String(data, StandardCharsets.UTF_8) });
	}
}
