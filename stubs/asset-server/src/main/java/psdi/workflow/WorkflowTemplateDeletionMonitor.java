// Stands in for the asset server's workflow monitor: a template that a workflow notifies with can't be deleted or deactivated.
package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class WorkflowTemplateDeletionMonitor
{
	public static void doCheck(MboRemote tmplt) throws MXException, RemoteException
	{
		MboSetRemote uses = tmplt.getMboSet("$wfnotification", "WFNOTIFICATION", "templateid = :templateid");
		if (!uses.isEmpty())
			throw new MXApplicationException("workflow", "tmpltinuse", new Object[] { tmplt.getString("templateid"), uses.getMbo(0).getString("processname") });
	}

	public static void canDeactivate(MboRemote tmplt) throws MXException, RemoteException
	{
		doCheck(tmplt);
	}
}
