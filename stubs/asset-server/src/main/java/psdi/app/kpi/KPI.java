// Stands in for the asset server's key performance indicator (KPIMAIN).
package psdi.app.kpi;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class KPI extends Mbo
{
	private boolean clearRelatedKPI = true;

	public KPI(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	public void setClearRelatedKPI(boolean clear)
	{
		clearRelatedKPI = clear;
	}

	// A KPI changed outside its template's generation is no longer the template line's.
	public void appValidate() throws MXException, RemoteException
	{
		if (clearRelatedKPI && !toBeAdded() && !isNull("KPITEMPLATEMAINNUM"))
			setValueNull("KPITEMPLATEMAINNUM", MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
	}
}
