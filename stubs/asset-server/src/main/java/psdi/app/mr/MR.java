// Stands in for the asset server's material request: its lines, approval and copy.
package psdi.app.mr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class MR extends Mbo implements MRRemote
{
	public MR(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	// A new request is numbered by its unique id.
	public void generateAutoKey() throws MXException, RemoteException
	{
		if (isNull("MRNUM"))
			setValue("MRNUM", Long.toString(getUniqueIDValue()), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
	}

	// A new request is the signed-in user's, at the user's default site.
	public void add() throws MXException, RemoteException
	{
		setValue("SITEID", getProfile().getDefaultSite(), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
		setValue("REQUESTEDBY", getUserInfo().getPersonId(), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
	}

	protected boolean skipCopyField(MboValueInfo mvi)
	{
		return mvi.getName().equals("MRNUM") || mvi.getName().equals("STATUS");
	}

	// Copies the request with its lines.
	public MboRemote copy(MboSetRemote target) throws MXException, RemoteException
	{
		MboRemote copy = super.copy(target);
		getMboSet("MRLINE").copy(copy.getMboSet("MRLINE"));
		return copy;
	}

	// A request needs at least one line, and each line must be valid.
	public void validateLines() throws MXException, RemoteException
	{
		MboSetRemote lines = getMboSet("MRLINE");
		if (lines.isEmpty())
			throw new MXApplicationException("mr", "nolines", new Object[] { getString("MRNUM") });
		MboRemote line;
		for (int i = 0; (line = lines.getMbo(i)) != null; i++)
			if (!line.toBeDeleted())
				((MRLineRemote) line).appValidate();
	}

	public void approveMR() throws MXException, RemoteException
	{
		changeStatus("APPR");
	}

	public void unApproveMR() throws MXException, RemoteException
	{
		changeStatus("WAPPR");
	}

	private void changeStatus(String status) throws MXException, RemoteException
	{
		setValue("STATUS", getTranslator().toExternalDefaultValue("MRSTATUS", status, this), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
	}
}
