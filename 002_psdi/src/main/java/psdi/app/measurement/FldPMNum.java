package psdi.app.measurement;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * FldPMNum.java
 * 
 * PM field used by measurement objects. The validation insures that the PM
 * belongs to the asset or location of the record and that the PM is ACTIVE.
 * 
 */
public class FldPMNum extends psdi.app.pm.FldPMNum {

	// values used for setting lookup map list in the sub-classes
	public String attrName = "";

	public String attrOther = "";

	public String priorityAttr = "";

	/**
	 * Constructor for FldPMNum.
	 * 
	 * @param mbv
	 */
	public FldPMNum(MboValue mbv) throws MXException, RemoteException {
		super(mbv);
		attrName = "PMNUM";
		attrOther = "JPNUM";
		priorityAttr = "PRIORITY";

        String[] changefieldnames = { getMboValue().getAttributeName() };
        String[] sourcefields     = { "pmnum"                          };
        setLookupKeyMapInOrder(changefieldnames, sourcefields);

		// The criteria are also rebuilt in validate() and getList(), because assetnum or location
		// can change after this field is built.
		setTheCriteria();
	}

	/**
	 * Override the validate so that the pm must match the criteria and must
	 * have an Active status.
	 */
	public void validate() throws MXException, RemoteException {
		// An empty PM is allowed and skips every check.
		if (getMboValue().isNull())
			return;
		
		setTheCriteria();

		MboValue assetnum = getMboValue("assetnum");
		MboValue location = getMboValue("location");
		// This check ensures that one of asset or location is set. Because of it, err below is
		// never left empty when the exception is thrown.
		if (assetnum.isNull() && location.isNull()) {
			 throw new MXApplicationException("measurement", 
			 								  "AssetOrLocRequired");
		 }
		
		// An empty set means the entered PM matched nothing for this record.
		MboSetRemote pmSet = getMboSet();
		if ( pmSet.isEmpty() ) {
			String pmNum = getMboValue().getString();
			String assetOrLoc = "";
			String err = "";
			// Asset takes precedence over location, the same order setTheCriteria() uses.
			if (!assetnum.isNull()) {
				 assetOrLoc = getMboValue("assetnum").getString();
				 err = "BadPMforMeasurePoint";
			} else if (!location.isNull()){
				 assetOrLoc = getMboValue("location").getString();
				 err = "BadLocPMforMeasurePoint";
			}
			Object[] params = {
				 pmNum,
				 assetOrLoc
			 };
			throw new MXApplicationException("measurement", err, 
			   								   params);
		}
	} // end of validate

	/**
	 * Insure that the job plan field is set to null when the PM field is set
	 * to anything other than a null value.
	 */
	public void action() throws MXException, RemoteException {
		if (!getMboValue().isNull()) {
			MboValue otherFld = getMboValue(attrOther);
			otherFld.setValueNull(11L);
		}
	} // end of action

	/**
	 * Builds the PM list filter. Asset wins over location, and ACTIVE status is always required.
	 * With an asset the result is "assetnum = :assetnum and siteid = :siteid and status in (...)".
	 * With neither asset nor location, only the status clause is used.
	 */
	public void setTheCriteria() throws MXException, RemoteException {
		String assetLocWhere = null;
		
		if (!getMboValue("assetnum").isNull()) {
			assetLocWhere = "assetnum = :assetnum and siteid = :siteid";
		} else if (!getMboValue("location").isNull()) {
			assetLocWhere = "location = :location and siteid = :siteid";
		}
		
		String activePMStatus = "status in (" + getTranslator().toExternalList("PMSTATUS", 
						"ACTIVE") + " )";
		
		if (assetLocWhere != null) {
			assetLocWhere = assetLocWhere + " and " + activePMStatus;
		} else {
			assetLocWhere = activePMStatus;
		}
		if (assetLocWhere != null)
			setListCriteria(assetLocWhere);	
	}
	
	public MboSetRemote getList() throws MXException, RemoteException {
		// Rebuilt on every call so the list follows the current asset or location.
		setTheCriteria();
		return super.getList();
	}
	
} // end of FldPMNum
