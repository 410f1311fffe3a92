// Stands in for the asset server's notification of an escalation: the template it sends (relationship COMMTEMPLATE).
package psdi.app.escalation;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class EscalationNotification extends Mbo implements EscalationNotificationRemote
{
	public EscalationNotification(MboSet ms) throws RemoteException
	{
		super(ms);
	}
}
