// Stands in for the asset server's person group record; its members are in persongroupteam.
package psdi.app.persongroup;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class PersonGroup extends Mbo implements PersonGroupRemote
{
	public PersonGroup(MboSet ms) throws RemoteException
	{
		super(ms);
	}
}
