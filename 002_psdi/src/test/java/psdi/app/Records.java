/*
 * Static helpers that the tests import to read, add and change records through the system user's
 * sets and to run plain SQL. insert and set take alternating attribute names and values.
 */
package psdi.app;

import java.sql.PreparedStatement;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXFormat;

/**
 * Test records, written through their sets without field classes (11L), and rows written with SQL.
 */
public class Records
{
	public static UserInfo ui() throws Exception
	{
		return MXServer.getMXServer().getSystemUserInfo();
	}

	public static MboSetRemote open(String object, String where) throws Exception
	{
		MboSetRemote set = MXServer.getMXServer().getMboSet(object, ui());
		set.setWhere(where);
		return set;
	}

	public static MboRemote first(String object, String where) throws Exception
	{
		// Null when the where clause matches nothing.
		return open(object, where).getMbo(0);
	}

	public static MboRemote insert(String object, Object... pairs) throws Exception
	{
		MboSetRemote set = MXServer.getMXServer().getMboSet(object, ui());
		// The new row is saved at once through its own set, and the row itself is returned for
		// further reads.
		MboRemote m = set.add();
		set(m, pairs);
		set.save();
		return m;
	}

	public static void set(MboRemote m, Object... pairs) throws Exception
	{
		for (int i = 0; i < pairs.length; i += 2)
		{
			String attr = (String) pairs[i];
			Object v = pairs[i + 1];
			// Values are dispatched by runtime type. Date and Boolean keep their type, and any
			// Number becomes a double, so 48 becomes 48.0. Anything else is cast to String, so
			// null reaches the String overload and a value of another type throws
			// ClassCastException.
			if (v instanceof Date)
				m.setValue(attr, (Date) v, 11L);
			else if (v instanceof Boolean)
				m.setValue(attr, (Boolean) v, 11L);
			else if (v instanceof Number)
				m.setValue(attr, ((Number) v).doubleValue(), 11L);
			else
				m.setValue(attr, (String) v, 11L);
		}
	}

	public static void sql(String sql, Object... params) throws Exception
	{
		try (PreparedStatement ps = MXServer.getMXServer().getDBConnection().prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ps.execute();
		}
	}

	public static Date day(String s) throws Exception
	{
		// The tests pass both plain dates such as "2026-02-01" and date-times such as "2026-03-03
		// 12:00:00".
		return MXFormat.stringToDate(s);
	}
}
