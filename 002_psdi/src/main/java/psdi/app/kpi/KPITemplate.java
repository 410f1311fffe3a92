package psdi.app.kpi;

import java.rmi.RemoteException;
import java.util.regex.Matcher;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A KPI template: a query with variables, and the template main records that give their values.
 */
public class KPITemplate extends Mbo implements MboRemote
{

	public KPITemplate(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	// The query is required, and each variable it names must be one of the template's variables.
	public void validateQuery() throws MXException, RemoteException
	{
		if (isNull("QUERY"))
			throw new MXApplicationException("kpi", "invalidquery", new Object[] { getString("KPITEMPLATENUM") });
		MboSetRemote vars = getMboSet("KPITEMPLATEVARS");
		// This uses the same {NAME} pattern as KPIService, so both find the same variable names.
		Matcher m = KPIService.VARIABLE.matcher(getString("QUERY"));
		while (m.find())
		{
			boolean found = false;
			MboRemote var;
			// Variables marked for deletion do not count. Names compare without case, so {Site}
			// matches a variable named SITE. The loop stops at the first match.
			for (int i = 0; !found && (var = vars.getMbo(i)) != null; i++)
				found = !var.toBeDeleted() && var.getString("VARNAME").equalsIgnoreCase(m.group(1));
			if (!found)
				throw new MXApplicationException("kpi", "undefinedvariable", new Object[] { m.group(1) });
		}
	}
}
