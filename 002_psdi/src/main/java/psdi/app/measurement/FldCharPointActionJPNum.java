package psdi.app.measurement;

import psdi.mbo.MboValue;
import psdi.util.MXException;

/**
 * FldCharPointActionJPNum.java
 * <p>
 * Job plan field used while a condition recording action is being added or
 * modified.
 * <p>
 * This field alters the lookup map of its super-class (FldJPNum) so that
 * both the job plan number and the priority are set from the selected job
 * plan.
 * 
 */
public class FldCharPointActionJPNum extends FldJPNum {

	/**
	 * Constructor for FldCharPointActionJPNum.
	 * 
	 * @param mbv
	 */
	public FldCharPointActionJPNum(MboValue mbv) throws MXException {
		super(mbv);

		// These overwrite the values set by FldJPNum, so action() clears PMNUM whenever a job plan
		// is entered.
		attrName = "JPNUM";
		attrOther = "PMNUM";
		priorityAttr = "PRIORITY";

        // Replaces the super-class lookup map, which copies only jpnum, so that choosing a job
        // plan also fills PRIORITY from it.
        String[] changefieldnames = { getMboValue().getAttributeName(), priorityAttr };
        String[] sourcefields     = { "jpnum",                          "priority"    };
        setLookupKeyMapInOrder(changefieldnames, sourcefields);
	}

} // end of FldCharPointActionJPNum
