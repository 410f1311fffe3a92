package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A PO number of the record's site, limited to the internal statuses that statusList joins with
 * "OR" (for example APPRORINPRG).
 */
public class FldPONum extends MAXTableDomain
{
	private static final String PO_WHERE = "ponum = :ponum and siteid = :siteid";

	private String[] statuses;

	public FldPONum(MboValue mbv, String statusList) throws MXException, RemoteException
	{
		super(mbv);
		// This splits on the literal text OR, so APPRORINPRG gives APPR and INPRG; no status name
		// may contain OR.
		statuses = statusList.split("OR");
		setRelationship("PO", PO_WHERE);
		StringBuilder list = new StringBuilder();
		for (String status : statuses)
		{
			// Each status adds its external values to the IN list, separated by commas.
			list.append(list.length() > 0 ? "," : "").append(mbv.getMbo().getTranslator().toExternalList("POSTATUS", status));
		}
		setListCriteria("siteid = :siteid and status in (" + list + ")");
	}

	/**
	 * The PO must exist and have one of the statuses.
	 */
	public void validate() throws MXException, RemoteException
	{
		super.validate();
		// An empty field passes; only a value is checked.
		if (getMboValue().isNull())
		{
			return;
		}
		// $PO is a relationship named apart from PO, with the same where clause.
		MboRemote po = getMboValue().getMbo().getMboSet("$PO", "PO", PO_WHERE).getMbo(0);
		String status = getMboValue().getMbo().getTranslator().toInternalString("POSTATUS", po.getString("STATUS"), po);
		for (String s : statuses)
		{
			if (s.equals(status))
			{
				return;
			}
		}
		// The message key is built from the statuses; APPR and INPRG give NotAPPROrINPRG.
		throw new MXApplicationException("po", "Not" + String.join("Or", statuses));
	}
}
