// Stands in for the asset server's signed-in user: the user, the person and the language.
package psdi.security;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

public class UserInfo implements Serializable
{
	private String userName;
	private String personId;
	private String langCode = "EN";
	private Locale locale = Locale.getDefault();
	private TimeZone timeZone = TimeZone.getDefault();
	private boolean interactive;
	private String displayName;
	private String startApp;
	private int leftNav;

	public UserInfo(String userName, String personId)
	{
		this.userName = userName;
		this.personId = personId;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getPersonId()
	{
		return personId;
	}

	public ConnectionKey getConnectionKey()
	{
		return new ConnectionKey(this);
	}

	// The calendar type of the user's locale, e.g. gregorian; null for the locale's own.
	public String getCaltype()
	{
		return null;
	}

	/**
	 * Always EN in this stub; the asset server gives the user's own language.
	 */
	public String getLangCode()
	{
		return langCode;
	}

	public Locale getLocale()
	{
		return locale;
	}

	public TimeZone getTimeZone()
	{
		return timeZone;
	}

	// True for a user at a screen, who can answer questions; false for background work.
	public boolean isInteractive()
	{
		return interactive;
	}

	public void setInteractive(boolean interactive)
	{
		this.interactive = interactive;
	}

	public void setTimeZone(String timeZoneId)
	{
		timeZone = TimeZone.getTimeZone(timeZoneId);
	}


	public String getLoginUserName()
	{
		return userName;
	}

	public String getDisplayName()
	{
		if (displayName == null)
		{
			try
			{
				displayName = psdi.server.MXServer.getMXServer().queryString("select displayname from person where personid = ?", personId);
			}
			catch (java.rmi.RemoteException e)
			{
			}
		}
		return displayName == null ? userName : displayName;
	}

	// The user's start application from maxuser, or "".
	public String getStartApp()
	{
		if (startApp == null)
		{
			try
			{
				startApp = psdi.server.MXServer.getMXServer().queryString("select startapp from maxuser where upper(userid) = ?", userName.toUpperCase());
			}
			catch (java.rmi.RemoteException e)
			{
			}
		}
		return startApp == null ? "" : startApp;
	}

	public int getLeftNav()
	{
		return leftNav;
	}
}
