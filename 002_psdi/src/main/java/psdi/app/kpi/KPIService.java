package psdi.app.kpi;

import java.rmi.RemoteException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * KPI service: turns a template query into a KPI query.
 */
public class KPIService
{
	// A variable is written {NAME} in a template query.
	static final Pattern VARIABLE = Pattern.compile("\\{(\\w+)\\}");

	// Each variable becomes its value as an SQL string literal.
	public String createKPIQueryFromVariables(String query, KPIVariableResolver resolver) throws MXException, RemoteException
	{
		Matcher m = VARIABLE.matcher(query);
		// This is a StringBuffer because Matcher.appendReplacement writes into one.
		StringBuffer sql = new StringBuffer();
		while (m.find())
		{
			KPIVariableResolver.VariableData data = resolver.getVariableData(m.group(1));
			// One unknown variable fails the whole query.
			if (data == null)
				throw new MXApplicationException("kpi", "undefinedvariable", new Object[] { m.group(1) });
			// Inner quotes are doubled and the value is wrapped in quotes, so it's becomes
			// 'it''s'. quoteReplacement keeps $ and \ literal.
			m.appendReplacement(sql, Matcher.quoteReplacement("'" + data.getValue().replace("'", "''") + "'"));
		}
		m.appendTail(sql);
		return sql.toString();
	}
}
