package psdi.common.commtmplt;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

/**
 * PERSONID, GROUPID or ROLEID of a recipient: makes it a recipient of that type with that value
 */
public class FldCommTmpltSendToId extends MboValueAdapter {

	public FldCommTmpltSendToId(MboValue mbv) {
		super(mbv);
	}

	public void action() throws MXException, RemoteException {
		String attr = getMboValue().getName();
		// The type is the attribute name without its last two characters. For example, PERSONID
		// gives PERSON and GROUPID gives GROUP.
		getMboValue().getMbo().setValue("type", attr.substring(0, attr.length() - 2), 11L);
		getMboValue().getMbo().setValue("sendtovalue", getMboValue().getString(), 11L);
	}
}
