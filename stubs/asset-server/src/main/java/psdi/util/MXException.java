// Stands in for the asset server's base exception: an error group, key and parameters.
package psdi.util;

import psdi.mbo.MaxMessage;
import psdi.mbo.MboSetRemote;

public class MXException extends Exception
{
	private String errorGroup;
	private String errorKey;
	private Object[] params;

	public MXException(String errorGroup, String errorKey)
	{
		this(errorGroup, errorKey, null, null);
	}

	public MXException(String errorGroup, String errorKey, Object[] params)
	{
		this(errorGroup, errorKey, params, null);
	}

	public MXException(String errorGroup, String errorKey, Object[] params, Throwable cause)
	{
		super(errorGroup + "#" + errorKey, cause);
		this.errorGroup = errorGroup;
		this.errorKey = errorKey;
		this.params = params;
	}

	public MXException(String errorGroup, String errorKey, Throwable cause)
	{
		this(errorGroup, errorKey, null, cause);
	}

	public String getErrorGroup()
	{
		return errorGroup;
	}

	public String getErrorKey()
	{
		return errorKey;
	}

	public Object[] getParameters()
	{
		return params;
	}

	public String getMessage()
	{
		MaxMessage m = null;
		try
		{
			m = MaxMessage.read(errorGroup, errorKey);
		}
		catch (Exception e)
		{
		}
		if (m == null)
			return errorGroup + "#" + errorKey;
		return m.getTaggedMessage(params);
	}

	public String getDisplayMessage()
	{
		return getMessage();
	}

	public String getMessage(MboSetRemote msgs) throws MXException, java.rmi.RemoteException
	{
		MaxMessage m = msgs.getMaxMessage(errorGroup, errorKey);
		return m == null ? getMessage() : m.getTaggedMessage(params);
	}
}
