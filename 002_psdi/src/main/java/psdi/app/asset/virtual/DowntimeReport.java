package psdi.app.asset.virtual;

import java.rmi.RemoteException;

import psdi.app.asset.AssetRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The parameter record of a downtime report or an asset status change.
 */
public class DowntimeReport extends Mbo implements MboRemote
{

	public DowntimeReport(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	// The asset is the owner itself, or the owner's ASSET relationship, as in DowntimeReportSet.setup()
	public AssetRemote getAssetMbo() throws MXException, RemoteException
	{
		// There must be an owner; without one the call on owner below fails.
		MboRemote owner = getOwner();
		if (owner.isBasedOn("ASSET"))
			return (AssetRemote) owner;
		// Only the first row of the owner's ASSET set is used; when that set is empty the result
		// is null.
		return (AssetRemote) owner.getMboSet("ASSET").getMbo(0);
	}
}
