// Stands in for the asset server's exception that asks the user a yes/no/cancel question.
package psdi.util;

public class MXApplicationYesNoCancelException extends MXApplicationException
{
	private String id;
	private int continueEvents;

	public MXApplicationYesNoCancelException(String id, String errorGroup, String errorKey)
	{
		this(id, errorGroup, errorKey, null);
	}

	public MXApplicationYesNoCancelException(String id, String errorGroup, String errorKey, Object[] params)
	{
		super(errorGroup, errorKey, params);
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	// The user's answer to the question with this id, or -1 when there is none yet.
	public static int getUserInput(String id, psdi.server.MXServer server, psdi.security.UserInfo ui)
	{
		Integer input = server.getUserInput(ui, id);
		return input == null ? -1 : input;
	}

	public int getContinueEvents()
	{
		return continueEvents;
	}

	public void postUserInput(psdi.server.MXServerRemote server, int input, psdi.security.UserInfo ui) throws MXException
	{
		try
		{
			server.postUserInput(ui, id, input);
		}
		catch (java.rmi.RemoteException e)
		{
			throw new MXSystemException("system", "remoteexception", e);
		}
	}
}
