// Stands in for the asset server's remote interface of a person.
package psdi.app.person;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

import psdi.app.common.AvailCalc;
import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface PersonRemote extends MboRemote
{
	public List<MboRemote> getAvailableMboList(Date workDate, String orgId, AvailCalc availCalc) throws MXException, RemoteException;
}
