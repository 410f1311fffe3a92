package psdi.webclient.beans.linear;

import psdi.webclient.system.session.WebClientSession;

/**
 * The web-client session that a linear view's data sets read their app and presentation from.
 */
public class LinearClientSession {

	private WebClientSession webClientSession;

	/**
	 * Holds the session as given. It is never replaced after construction.
	 */
	public LinearClientSession(WebClientSession webClientSession) {
		this.webClientSession = webClientSession;
	}

	public WebClientSession getWebClientSession() {
		return webClientSession;
	}
}
