// Stands in for the asset server's escalation monitor: a template that an escalation notifies with can't be deleted or deactivated.
package psdi.app.escalation;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class EscalationEventListener
{
	public static void checkDeleteNotifications(MboRemote tmplt) throws MXException, RemoteException
	{
		MboSetRemote uses = tmplt.getMboSet("$escnotification", "ESCNOTIFICATION", "templateid = :templateid");
		if (!uses.isEmpty())
			throw new MXApplicationException("escalation", "tmpltinuse", new Object[] { tmplt.getString("templateid"), uses.getMbo(0).getString("escalation") });
	}

	public static void canDeactivateCommTmplt(MboRemote tmplt) throws MXException, RemoteException
	{
		checkDeleteNotifications(tmplt);
	}
}
