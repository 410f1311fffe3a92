package psdi.app.measurement;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.util.MXException;

/**
 * FldMeasurePointPMNum.java
 * <p>
 * Field that is used to retrieve the list of valid PMs while a MeasurePoint is
 * being added or modified.
 * <p>
 * This field extends FldPMNum and sets the job plan and priority attributes
 * that belong to the upper or lower limit PM field.
 * 
 */
public class FldMeasurePointPMNum extends FldPMNum {

	/**
	 * Constructor for FldMeasurePointPMNum.
	 * 
	 * @param mbv
	 */
	public FldMeasurePointPMNum(MboValue mbv) throws MXException, RemoteException {
		super(mbv);

		attrName = getMboValue().getAttributeName();

		// Any attribute other than ULPMNUM is treated as the lower-limit PM.
		if (attrName.equalsIgnoreCase("ULPMNUM")) {
			attrOther = "ULJPNUM";
			priorityAttr = "ULPRIORITY";
		} // end-if
		else {
			attrOther = "LLJPNUM";
			priorityAttr = "LLPRIORITY";
		} // end-else

        // Replaces the lookup map that FldPMNum set up, so the chosen PM's priority goes into
        // ULPRIORITY or LLPRIORITY.
        String[] changefieldnames = { getMboValue().getAttributeName(), priorityAttr };
        String[] sourcefields     = { "pmnum",                          "priority"    };
        setLookupKeyMapInOrder(changefieldnames, sourcefields);
	}

	/**
	 * Override the action behavior so the priority field is cleared when the
	 * PM field is null.
	 */
	public void action() throws MXException, RemoteException {
		// The super-class clears the paired job plan when a value is entered. Clearing the PM here
		// also clears its priority.
		super.action();
		if (getMboValue().isNull()) {

			MboValue priorityVal = getMboValue(priorityAttr);
			priorityVal.setValueNull(11L);

		} // end-if
	} // end of action

} // end of FldMeasurePointPMNum
