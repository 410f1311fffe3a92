// Stands in for the asset server's where-clause formatter: binds :attr from a record and :n from set values.
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXFormat;

public class SqlFormat
{
	private MboRemote mbo;
	private String sql;
	private Map<Integer, String> params = new HashMap<>();
	private boolean ignoreUnresolved;

	public SqlFormat(String sql)
	{
		this.sql = sql;
	}

	/**
	 * The user is ignored in this stub, and format copies special bindings such as :&USERNAME& as
	 * they stand, since '&' is not a letter or digit; the asset server's formatter fills them from
	 * the signed-in user's values.
	 */
	public SqlFormat(UserInfo ui, String sql)
	{
		this.sql = sql;
	}

	public SqlFormat(MboRemote mbo, String sql)
	{
		this.mbo = mbo;
		this.sql = sql;
	}

	public void setObject(int i, String objectName, String attributeName, String value) throws MXException, RemoteException
	{
		MboValueInfo mvi = MXServer.getMXServer().getMboSetInfo(objectName).getAttribute(attributeName);
		params.put(i, literal(value, mvi == null ? "ALN" : mvi.getMaxType()));
	}

	public void setDate(int i, Date value)
	{
		params.put(i, literal(value, "DATETIME"));
	}

	public void setLong(int i, long value)
	{
		params.put(i, Long.toString(value));
	}

	// Gives the SQL with each :n and :attr replaced by its quoted value; quoted text is left alone.
	public String format() throws MXException, RemoteException
	{
		StringBuilder out = new StringBuilder();
		int n = sql.length();
		boolean quoted = false;
		for (int i = 0; i < n; i++)
		{
			char c = sql.charAt(i);
			if (c == '\'')
				quoted = !quoted;
			if (quoted || c != ':' || i + 1 >= n || !Character.isLetterOrDigit(sql.charAt(i + 1)))
			{
				out.append(c);
				continue;
			}
			int j = i + 1;
			while (j < n && (Character.isLetterOrDigit(sql.charAt(j)) || sql.charAt(j) == '_' || sql.charAt(j) == '.'))
				j++;
			String name = sql.substring(i + 1, j);
			if (Character.isDigit(name.charAt(0)))
			{
				String v = params.get(Integer.parseInt(name));
				out.append(v == null ? "null" : v);
			}
			else if (name.equalsIgnoreCase("yes") || name.equalsIgnoreCase("no"))
			{
				out.append(name.equalsIgnoreCase("yes") ? "1" : "0");
			}
			else
			{
				MboValue mv = ((Mbo) mbo).getMboValue(name);
				out.append(literal(mv.getObject(), mv.getMboValueInfo().getMaxType()));
			}
			i = j - 1;
		}
		return out.toString();
	}

	public void setIgnoreUnresolved(boolean ignoreUnresolved)
	{
		this.ignoreUnresolved = ignoreUnresolved;
	}

	// Gives the text with each :attr replaced by the record's value as text; one that the record
	// lacks raises, or stays as it is when told to ignore it.
	public String resolveContent() throws MXException, RemoteException
	{
		StringBuilder out = new StringBuilder();
		Matcher m = Pattern.compile(":([A-Za-z_][A-Za-z0-9_]*)").matcher(sql);
		while (m.find())
		{
			String v;
			try
			{
				v = mbo.getString(m.group(1));
			}
			catch (MXException e)
			{
				if (!ignoreUnresolved)
					throw e;
				v = m.group();
			}
			m.appendReplacement(out, Matcher.quoteReplacement(v));
		}
		m.appendTail(out);
		return out.toString();
	}

	static String literal(Object value, String maxType)
	{
		if (value == null)
			return "null";
		if (value instanceof Boolean)
			return ((Boolean) value) ? "1" : "0";
		if ("YORN".equals(maxType) && value instanceof String)
			return MXFormat.stringToBoolean((String) value) ? "1" : "0";
		if (value instanceof Date)
			return "TIMESTAMP '" + MXFormat.dateTimeToString((Date) value) + "'";
		switch (maxType)
		{
		case "INTEGER": case "SMALLINT": case "BIGINT": case "DECIMAL": case "AMOUNT": case "FLOAT": case "DURATION": case "YORN":
			try
			{
				Double.parseDouble(value.toString());
				return value.toString();
			}
			catch (NumberFormatException e)
			{
				break;
			}
		case "DATE": case "DATETIME": case "TIME":
			try
			{
				return literal(MXFormat.stringToDate(value.toString()), maxType);
			}
			catch (MXException e)
			{
				break;
			}
		default:
		}
		return "'" + value.toString().replace("'", "''") + "'";
	}
}
