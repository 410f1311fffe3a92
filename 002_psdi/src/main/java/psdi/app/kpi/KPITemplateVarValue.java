package psdi.app.kpi;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The value of one template variable on a template main record.
 */
public class KPITemplateVarValue extends Mbo implements MboRemote, KPIVariableResolver.VariableData
{

	public KPITemplateVarValue(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	// A value row belongs to its template main record.
	public void add() throws MXException, RemoteException
	{
		// Without an owner, or under another object, the keys are left as they are.
		MboRemote owner = getOwner();
		if (owner != null && owner.isBasedOn("KPITEMPLATEMAIN"))
		{
			setValue("KPITEMPLATENUM", owner.getString("KPITEMPLATENUM"), 11L);
			setValue("KPITEMPLATEMAINNUM", owner.getString("KPITEMPLATEMAINNUM"), 11L);
		}
	}

	public String getValue() throws MXException, RemoteException
	{
		// This is the raw VARVALUE; KPIService quotes it as an SQL literal.
		return getString("VARVALUE");
	}
}
