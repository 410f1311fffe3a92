package psdi.app.asset.virtual;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMboSet;
import psdi.mbo.NonPersistentMboSetRemote;
import psdi.mbo.RelationInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class DowntimeReportSet extends NonPersistentMboSet implements NonPersistentMboSetRemote
{

	/**
	* 
	* @throws MXException
	* @throws RemoteException
	*/
	public DowntimeReportSet(psdi.mbo.MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	/**
	* getMboInstance
	* 
	* @param ms 
	* @return Mbo 
	* @exception MXException 
	* @exception RemoteException 
	*/
	protected psdi.mbo.Mbo getMboInstance(psdi.mbo.MboSet ms)
			throws MXException, RemoteException
	{
		return new DowntimeReport(ms);
	}

	/**
	 * Validates the single parameter record first, then reads it back from row 0; setup() creates
	 * at most that one record.
	 */
	public void execute() throws MXException, RemoteException
	{
		validate();
		DowntimeReport param = (DowntimeReport) getMbo(0);
		boolean isDTReport = (param.getInt("isdowntimereport") == 1);
		boolean isOperationalDT = (param.getInt("operational") == 1);

		MboRemote owner = null;
		MboRemote directOwner = getOwner();
		// When the owner is a MULTIASSETLOCCI row, the report is filed against that row's own
		// owner instead.
		if (directOwner.isBasedOn("MULTIASSETLOCCI"))
		{
			owner = directOwner.getOwner();
		}
		else
		{
			owner = directOwner;
		}

		if (isDTReport) // If downtime report then call reportDowntime() in asset
		{
			Date start = param.getDate("startdate");
			Date end = param.getDate("enddate");
			// Only the downtime-report path checks dates; the status-change path hands its date to
			// the asset for validation.
			checkDates(start, end);

			param.getAssetMbo().reportDowntime(owner, start, end,
					param.getDouble("downtime"), param.getString("code"),
					isOperationalDT);

		}
		else
		// call recordAssetStatusChange() in asset
		{
			// Call recordAssetStatusChange() in asset
			// where date and statusCodeId has been passed in to be appropriately
			// validated.
			param.getAssetMbo().recordAssetStatusChange(owner,
					param.getDate("statuschangedate"),
					param.getString("statuschangecode"), isOperationalDT);
		}

		if (isDTReport) // Output a different message, depending upon whether this
						// is a downtime report or change asset status
		{
			addWarning(new MXApplicationException("asset", "downtimerptsuccess"));
		}
		else
		// a change of asset status
		{
			addWarning(new MXApplicationException("asset",
					"assetstatchangesuccess"));
		}
	}

	// Validate the start/end date values (both must not be null, start must be
	// before end)
	private void checkDates(java.util.Date startDate, java.util.Date endDate)
			throws psdi.util.MXException, RemoteException
	{
		// Both dates are required; a start equal to the end is rejected like a start after the
		// end.
		if (((startDate != null) && (endDate != null)) == false)
		{
			throw new MXApplicationException("asset", "downtimedatereq");
		}
		else if (startDate.before(endDate) == false)
		{
			throw new MXApplicationException("asset", "downtimeenddate");
		}
	}

	/**
	 * Left empty, so records are never added to this set through addMbo.
	 */
	protected void addMbo(psdi.mbo.Mbo mbo)
	{

	}

	// Only set up a record when an asset can be found for the owner.
	public MboRemote setup() throws psdi.util.MXException, RemoteException
	{
		// The owner is either an asset itself or has an ASSET relationship
		MboRemote assetMbo = null;
		MboRemote owner = getOwner();
		if (owner.isBasedOn("ASSET"))
		{
			assetMbo = owner;
		}
		else
		{
			RelationInfo ri = owner.getThisMboSet().getMboSetInfo()
					.getRelationInfo("ASSET");
			if (ri != null)
			{
				assetMbo = owner.getMboSet("ASSET").getMbo(0);
			}
		}

		// Returns null and creates no record when the owner is not an asset and has no ASSET
		// relation, or when that relation yields no row.
		if (assetMbo != null) {
			return super.setup();
		}
		return null;
	}

}
