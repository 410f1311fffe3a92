package psdi.app.measurement;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.util.MXException;

/**
 * FldCharPointActionPMNum.java
 * <p>
 * PM field used while a condition recording action is being added or
 * modified.
 * <p>
 * This field alters the lookup map of its super-class (FldPMNum) so that
 * both the PM number and the priority are set from the selected PM.
 * 
 */
public class FldCharPointActionPMNum extends FldPMNum {

	/**
	 * Constructor for FldCharPointActionPMNum.
	 * 
	 * @param mbv
	 */
	public FldCharPointActionPMNum(MboValue mbv) throws MXException,
			RemoteException {
		super(mbv);

		// These overwrite the values set by FldPMNum, so action() clears JPNUM whenever a PM is
		// entered.
		attrName = "PMNUM";
		attrOther = "JPNUM";
		priorityAttr = "PRIORITY";

        // Replaces the super-class lookup map, which copies only pmnum, so that choosing a PM also
        // fills PRIORITY from it.
        String[] changefieldnames = { getMboValue().getAttributeName(), priorityAttr };
        String[] sourcefields     = { "pmnum",                          "priority"    };
        setLookupKeyMapInOrder(changefieldnames, sourcefields);
	}

} // end of FldCharPointActionPMNum
