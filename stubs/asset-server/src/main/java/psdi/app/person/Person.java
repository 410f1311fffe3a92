// Stands in for the asset server's person: availability from the work periods of the person's calendars (PERSONCAL).
package psdi.app.person;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

import psdi.app.common.AvailCalc;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class Person extends Mbo implements PersonRemote
{
	public Person(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	public List<MboRemote> getAvailableMboList(Date workDate, String orgId, AvailCalc availCalc) throws MXException, RemoteException
	{
		SqlFormat sqf = new SqlFormat(this, "exists (select 1 from personcal p where p.personid = :personid and p.orgid = :1"
				+ " and p.calnum = workperiod.calnum and p.shiftnum = workperiod.shiftnum) and orgid = :1 and workdate = :2");
		sqf.setObject(1, "WORKPERIOD", "ORGID", orgId);
		sqf.setDate(2, workDate);
		return availCalc.getWorkPeriods(getMboSet("$AVAILWP", "WORKPERIOD", sqf.format()));
	}
}
