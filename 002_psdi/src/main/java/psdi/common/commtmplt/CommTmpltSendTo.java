package psdi.common.commtmplt;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A recipient of a communication template: its TYPE (PERSON, GROUP, ROLE or EMAIL) and SENDTOVALUE
 */
public class CommTmpltSendTo extends Mbo implements CommTmpltSendToRemote {

	public CommTmpltSendTo(MboSet ms) throws MXException, RemoteException {
		super(ms);
	}

	/**
	 * A recipient added under a template belongs to that template.
	 */
	public void add() throws MXException, RemoteException {
		super.add();
		// Only a recipient created under a template owner gets its templateid here. A recipient
		// added under any other owner is left as the base add made it.
		if (getOwner() instanceof CommTemplateRemote) {
			setValue("templateid", getOwner().getString("templateid"), 11L);
		}
	}
}
