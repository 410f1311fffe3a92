package psdi.app.measurement;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

/**
 * FldMeasurePointJPNum.java
 * <p>
 * Field that is used to retrieve the list of valid Job Plans while a
 * MeasurePoint is being added or modified.
 * <p>
 * This field extends FldJPNum and sets the PM and priority attributes that
 * belong to the upper or lower limit job plan field.
 */
public class FldMeasurePointJPNum extends FldJPNum {

	/**
	 * Constructor for FldMeasurePointJPNum.
	 * 
	 * @param mbv
	 */
	public FldMeasurePointJPNum(MboValue mbv) throws MXException {
		super(mbv);

		attrName = getMboValue().getAttributeName();

		// Any attribute other than ULJPNUM is treated as the lower-limit job plan.
		if (attrName.equalsIgnoreCase("ULJPNUM")) {
			attrOther = "ULPMNUM";
			priorityAttr = "ULPRIORITY";
		} // end-if
		else {
			attrOther = "LLPMNUM";
			priorityAttr = "LLPRIORITY";
		} // end-else

        // Replaces the lookup map that FldJPNum set up, so the chosen job plan's priority goes
        // into ULPRIORITY or LLPRIORITY.
        String[] changefieldnames = { getMboValue().getAttributeName(), priorityAttr };
        String[] sourcefields     = { "jpnum",                          "priority"    };
        setLookupKeyMapInOrder(changefieldnames, sourcefields);
	}

	/**
	 * Override the action behavior so the priority field is cleared when the
	 * JP field is null.
	 */
	public void action() throws MXException, RemoteException {
		// The super-class clears the paired PM when a value is entered. Clearing the job plan here
		// also clears its priority, so no priority is left without a job plan.
		super.action();
		if (getMboValue().isNull()) {
			MboValue priorityVal = getMboValue(priorityAttr);
			priorityVal.setValueNull(11L);

		} // end-if
	} // end of action


	/**
	 * Override that insures that for a zombie Measure Point the list of
	 * possible Job Plans is limited to just those that have a status of ACTIVE.
	 */
	public MboSetRemote getList() throws MXException, RemoteException {
		Mbo theMbo = getMboValue().getMbo();
		// Only a zombie record gets the ACTIVE-only list. Other records keep the super-class list.
		if (theMbo.isZombie()) {
			// override the JP list criteria with the one that limits to
			// ACTIVE JPs only
			String theActiveCriteria = "status in ("
					+ getTranslator().toExternalList("JOBPLANSTATUS", "ACTIVE")
					+ " )";
			// The translator turns the internal ACTIVE value into the site's external status
			// values for the IN list.
			return theMbo.getMboSet("$ActiveJobPlans", "JOBPLAN", theActiveCriteria);
		} // end-if
		return super.getList();
	} // end of getList

} // end of FldMeasurePointJPNum
