// Stands in for the asset server's message: a row of MAXMESSAGES with its text, id, display method and buttons.
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;

import psdi.server.MXServer;

public class MaxMessage
{
	private String language;
	private String group;
	private String key;
	private String value = "";
	private String id = "";
	private String displayMethod = "MSGBOX";
	private int options = 1;

	public MaxMessage(String language)
	{
		this.language = language;
	}

	// The message of this group and key, or null when MAXMESSAGES has no such row.
	public static MaxMessage read(String group, String key) throws RemoteException
	{
		try (PreparedStatement ps = MXServer.getMXServer().getDBConnection().prepareStatement("select value, msgid, displaymethod, options from maxmessages where msggroup = ? and msgkey = ?"))
		{
			ps.setString(1, group);
			ps.setString(2, key);
			try (ResultSet rs = ps.executeQuery())
			{
				if (!rs.next())
					return null;
				// The language is always EN and the text is read without regard to the user's
				// language, unlike the asset server, which gives the message in the user's
				// language.
				MaxMessage m = new MaxMessage("EN");
				m.group = group;
				m.key = key;
				m.value = rs.getString(1);
				if (rs.getString(2) != null)
					m.id = rs.getString(2);
				if (rs.getString(3) != null)
					m.displayMethod = rs.getString(3);
				m.options = rs.getInt(4);
				return m;
			}
		}
		catch (SQLException e)
		{
			throw new RemoteException("MAXMESSAGES could not be read", e);
		}
	}

	public String getLanguage()
	{
		return language;
	}

	public String getGroup()
	{
		return group;
	}

	public void setGroup(String group)
	{
		this.group = group;
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getId()
	{
		return id;
	}

	public String getDisplaymethod()
	{
		return displayMethod;
	}

	public void setDisplayMethod(String displayMethod)
	{
		this.displayMethod = displayMethod;
	}

	public int getOptions()
	{
		return options;
	}

	public void setOptions(int options)
	{
		this.options = options;
	}

	public String getMessage()
	{
		return value;
	}

	public String getMessage(Object[] params)
	{
		return params == null ? value : MessageFormat.format(value, params);
	}

	public String getTaggedMessage()
	{
		return id.length() > 0 ? id + " - " + value : value;
	}

	public String getTaggedMessage(Object[] params)
	{
		String text = getMessage(params);
		return id.length() > 0 ? id + " - " + text : text;
	}
}
