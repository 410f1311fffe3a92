package psdi.app.po;

import java.sql.PreparedStatement;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXFormat;

/**
 * Test records, written through their sets without field classes (11L).
 */
class PoData
{
	static UserInfo ui() throws Exception
	{
		return MXServer.getMXServer().getSystemUserInfo();
	}

	static MboSetRemote open(String object, String where) throws Exception
	{
		MboSetRemote set = MXServer.getMXServer().getMboSet(object, ui());
		set.setWhere(where);
		return set;
	}

	static MboRemote insert(String object, Object... pairs) throws Exception
	{
		MboSetRemote set = MXServer.getMXServer().getMboSet(object, ui());
		MboRemote m = set.add();
		for (int i = 0; i < pairs.length; i += 2)
		{
			String attr = (String) pairs[i];
			Object v = pairs[i + 1];
			if (v instanceof Date)
				m.setValue(attr, (Date) v, 11L);
			else if (v instanceof Boolean)
				m.setValue(attr, (Boolean) v, 11L);
			else if (v instanceof Number)
				m.setValue(attr, ((Number) v).doubleValue(), 11L);
			else
				m.setValue(attr, (String) v, 11L);
		}
		set.save();
		return m;
	}

	static void sql(String sql, Object... params) throws Exception
	{
		try (PreparedStatement ps = MXServer.getMXServer().getDBConnection().prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ps.execute();
		}
	}

	static Date day(String s) throws Exception
	{
		return MXFormat.stringToDate(s);
	}

	/**
	 * A saved budget of 2024 with the given status, read back from the database.
	 */
	static BudgetRemote budget(String num, String org, String site, String status) throws Exception
	{
		insert("BUDGET", "BUDGETNUM", num, "ORGID", org, "SITEID", site, "STATUS", status, "SUPERVISOR", "ADMIN", "YEAR", 2024,
				"CALCSTART", day("2024-01-01"), "CALCEND", day("2024-12-31"));
		return (BudgetRemote) open("BUDGET", "budgetnum = '" + num + "'").getMbo(0);
	}
}
