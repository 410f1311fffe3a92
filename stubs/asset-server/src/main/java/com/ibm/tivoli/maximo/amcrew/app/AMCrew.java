// Stands in for the asset server's crew: availability from the work periods of its calendar and shift.
package com.ibm.tivoli.maximo.amcrew.app;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

import psdi.app.common.AvailCalc;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class AMCrew extends Mbo implements AMCrewRemote
{
	public AMCrew(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	public List<MboRemote> getAvailableMboList(Date workDate) throws MXException, RemoteException
	{
		SqlFormat sqf = new SqlFormat(this, "calnum = :calnum and shiftnum = :shiftnum and orgid = :orgid and workdate = :1");
		sqf.setDate(1, workDate);
		return new AvailCalc().getWorkPeriods(getMboSet("$AVAILWP", "WORKPERIOD", sqf.format()));
	}

	public MboRemote getCompositeWP(List<MboRemote> workPeriods, Date workDate) throws MXException, RemoteException
	{
		return new AvailCalc().getCompositeWP(workPeriods, workDate, null, getString("ORGID"));
	}
}
