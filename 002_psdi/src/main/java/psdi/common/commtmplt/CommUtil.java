package psdi.common.commtmplt;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * Helpers shared by the communication template and its log
 */
public class CommUtil {

	/**
	 * Splits the attachments of the set: file attachments go to fileNames, web addresses to urlNames.
	 */
	public static void docLinksToArray(MboSetRemote docLinks, Vector fileNames, Vector urlNames)
			throws MXException, RemoteException {
		MboRemote docLink = null;
		int i = 0;
		while ((docLink = docLinks.getMbo(i++)) != null) {
			// Rows marked for deletion go into neither list.
			if (docLink.toBeDeleted()) {
				continue;
			}
			// Only urltype FILE, in any case, counts as a file. Every other urltype is taken as a
			// web address.
			if (docLink.getString("urltype").equalsIgnoreCase("FILE")) {
				fileNames.add(docLink.getString("urlname"));
			} else {
				urlNames.add(docLink.getString("urlname"));
			}
		}
	}
}
