// Stands in for the asset server's remote interface of a crew.
package com.ibm.tivoli.maximo.amcrew.app;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface AMCrewRemote extends MboRemote
{
	public List<MboRemote> getAvailableMboList(Date workDate) throws MXException, RemoteException;

	public MboRemote getCompositeWP(List<MboRemote> workPeriods, Date workDate) throws MXException, RemoteException;
}
