// Stands in for the asset server's role: a PERSON role names a person, a PERSONGROUP role a person group.
package psdi.common.role;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import psdi.app.person.PersonRemote;
import psdi.app.person.PersonSetRemote;
import psdi.app.persongroup.PersonGroupRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.CommonUtil;
import psdi.util.MXException;

public class MaxRole extends Mbo implements MaxRoleRemote
{
	public MaxRole(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	// The persons of the role; for a group, all members when broadcast, else its default members.
	public PersonSetRemote resolveRole(MboRemote owner, boolean broadcast) throws MXException, RemoteException
	{
		if (getString("type").equalsIgnoreCase("PERSONGROUP"))
		{
			PersonGroupRemote group = (PersonGroupRemote) getMboSet("$rolegroup", "PERSONGROUP", "persongroup = :value").getMbo(0);
			return group == null ? null : CommonUtil.getGroupPeople(group, owner, broadcast);
		}
		return (PersonSetRemote) getMboSet("$roleperson", "PERSON", "personid = :value");
	}

	public String[] resolveToEmail(MboRemote owner) throws MXException, RemoteException
	{
		PersonSetRemote persons = resolveRole(owner, true);
		List<String> emails = new ArrayList<>();
		for (int i = 0; persons != null && persons.getMbo(i) != null; i++)
			emails.add(CommonUtil.getEmailOfPerson((PersonRemote) persons.getMbo(i)));
		return emails.toArray(new String[0]);
	}
}
