// Stands in for the asset server's remote interface of an escalation's notification.
package psdi.app.escalation;

import psdi.mbo.MboRemote;

public interface EscalationNotificationRemote extends MboRemote
{
}
