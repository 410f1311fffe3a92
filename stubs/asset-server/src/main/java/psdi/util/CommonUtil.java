// Stands in for the asset server's shared helpers: task ids, string arrays, and the email addresses and SMS numbers of persons and groups.
package psdi.util;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import psdi.app.person.PersonRemote;
import psdi.app.person.PersonSetRemote;
import psdi.app.persongroup.PersonGroupRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;

public class CommonUtil
{
	// The task id after maxTask: the seed when none reaches it, else the next step of the interval
	// above the seed (seed 10, interval 10: 15 gives 20).
	public static int getNextTaskID(int maxTask, String seedVar, String intervalVar, String orgSite) throws MXException, RemoteException
	{
		int seed = MXFormat.stringToInt(MXServer.getMXServer().getMaxVar().getString(seedVar, orgSite));
		int interval = MXFormat.stringToInt(MXServer.getMXServer().getMaxVar().getString(intervalVar, orgSite));
		if (maxTask < seed)
			return seed;
		return seed + ((maxTask - seed) / interval + 1) * interval;
	}

	public static String[] vectorToStringArray(Vector v)
	{
		String[] a = new String[v.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = (String) v.get(i);
		return a;
	}

	public static String getEmailOfPerson(PersonRemote person) throws MXException, RemoteException
	{
		return person.getString("primaryemail");
	}

	// The person's SMS number, or null.
	public static String getSMSNumOfPerson(PersonRemote person) throws MXException, RemoteException
	{
		return person.isNull("primarysms") ? null : person.getString("primarysms");
	}

	public static HashSet<String> getSMSPhonesOfPersonSet(MboSetRemote persons) throws MXException, RemoteException
	{
		HashSet<String> phones = new HashSet<>();
		for (int i = 0; persons.getMbo(i) != null; i++)
		{
			String sms = getSMSNumOfPerson((PersonRemote) persons.getMbo(i));
			if (sms != null)
				phones.add(sms);
		}
		return phones;
	}

	// The members of the group: all of them when broadcast, else its default members.
	public static PersonSetRemote getGroupPeople(PersonGroupRemote group, MboRemote owner, boolean broadcast) throws MXException, RemoteException
	{
		String members = "select respparty from persongroupteam where persongroup = :persongroup" + (broadcast ? "" : " and groupdefault = 1");
		return (PersonSetRemote) group.getMboSet(broadcast ? "$allpersons" : "$defaultpersons", "PERSON", "personid in (" + members + ")");
	}

	public static String[] getEmailsOfPersonGroup(PersonGroupRemote group, MboRemote owner, boolean broadcast) throws MXException, RemoteException
	{
		MboSetRemote persons = getGroupPeople(group, owner, broadcast);
		List<String> emails = new ArrayList<>();
		for (int i = 0; persons.getMbo(i) != null; i++)
		{
			String email = getEmailOfPerson((PersonRemote) persons.getMbo(i));
			if (email.length() > 0)
				emails.add(email);
		}
		return emails.toArray(new String[0]);
	}
}
