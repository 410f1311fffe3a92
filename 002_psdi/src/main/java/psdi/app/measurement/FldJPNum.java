package psdi.app.measurement;

import java.rmi.RemoteException;

import psdi.app.jobplan.FldJpnum;
import psdi.mbo.MboValue;
import psdi.util.MXException;

/**
 * FldJPNum.java
 * <p>
 * Job plan field used by measurement objects.
 * <p>
 * This field simply extends the job plan field (FldJpnum), using only the
 * portions of that class that are appropriate.
 * 
 */
public class FldJPNum extends FldJpnum {
	// values used for setting lookup map list in the sub-classes
	public String attrName = "";

	/**
	 * Names the field that action() clears. Subclasses reassign it after super(), so it must be
	 * read at action time, not in this constructor.
	 */
	public String attrOther = "";

	public String priorityAttr = "";

	/**
	 * Constructor for FldJPNum.
	 * 
	 * @param mbv
	 */
	public FldJPNum(MboValue mbv) throws MXException {
		super(mbv);
		attrName = "JPNUM";
		attrOther = "PMNUM";
		priorityAttr = "PRIORITY";

        // Maps only this field. Subclasses call this again after super() to add their priority
        // attribute.
        String[] changefieldnames = { getMboValue().getAttributeName() };
        String[] sourcefields     = { "jpnum"                          };
        setLookupKeyMapInOrder(changefieldnames, sourcefields);
	}

	/**
	 * Insure that the PM field is set to null when the JP field is set to
	 * anything other than a null value.
	 */
	public void action() throws MXException, RemoteException {
		// Only a non-null job plan clears the PM, so clearing the job plan leaves any PM in place.
		if (!getMboValue().isNull()) {
			MboValue otherFld = getMboValue(attrOther);
			otherFld.setValueNull(11L);
		}
	} // end of action

} // end of FldJPNum
