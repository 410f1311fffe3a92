package psdi.webclient.beans.linear;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * The record that a row's info message template reads: the first record of the template's
 * relationship from the row, or the row itself when there is none; looked up once per row.
 */
public class LvcInfoMsgUtil {

	private String relationship;
	private Map<MboRemote, MboRemote> relMbos = new HashMap<MboRemote, MboRemote>();

	public LvcInfoMsgUtil(String relationship) {
		this.relationship = relationship;
	}

	public MboRemote getLvcInfoTmptRelmbo(MboRemote mbo) throws MXException, RemoteException {
		MboRemote rel = relMbos.get(mbo);
		if (rel == null) {
			// Without an info relationship, the row is its own record. If the relationship has no
			// first record, null is returned and not cached, so the next call looks it up again.
			rel = relationship == null ? mbo : mbo.getMboSet(relationship).getMbo(0);
			if (rel != null)
				relMbos.put(mbo, rel);
		}
		return rel;
	}
}
