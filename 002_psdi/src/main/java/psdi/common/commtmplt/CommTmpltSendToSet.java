/*
 * Holds a template's recipient rows, creating each as a CommTmpltSendTo, and answers whether
 * another live row already has a given type and value.
 */
package psdi.common.commtmplt;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The recipients of a communication template
 */
public class CommTmpltSendToSet extends MboSet implements CommTmpltSendToSetRemote {

	public CommTmpltSendToSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new CommTmpltSendTo(ms);
	}

	public boolean contains(MboRemote currRecipient, String type, String id)
			throws MXException, RemoteException {
		MboRemote recipient = null;
		int i = 0;
		// Walks rows by index until getMbo returns null. It skips the row being checked (compared
		// by reference) so a recipient never matches itself, and skips rows marked for deletion so
		// a removed duplicate does not count. The type compares ignoring case and the value
		// exactly.
		while ((recipient = getMbo(i++)) != null) {
			if (recipient != currRecipient && !recipient.toBeDeleted()
					&& recipient.getString("type").equalsIgnoreCase(type)
					&& recipient.getString("sendtovalue").equals(id)) {
				return true;
			}
		}
		return false;
	}
}
