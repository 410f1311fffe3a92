/*
 * Handles the new-reading value on a deployed meter record. Characteristic meters are checked
 * against an ALN domain read from the record's domainid, while other meters go through
 * DeployedMeter's decimal and reading checks. action fills dependent fields according to the
 * owner: a reading, a deployed meter, a work order, a multi asset/location record or none. For
 * continuous meters it also derives the delta from the previous reading, the IsDelta flag and the
 * rollover. theMeter is loaded by validate and smartFill and reused by action, which fetches it
 * only while it is still null.
 */
package psdi.app.meter;

import java.rmi.RemoteException;

import psdi.mbo.ALNDomain;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * FldDeployedMeterNewReading.java
 */
public class FldDeployedMeterNewReading extends ALNDomain {

	MboValue thisValue = getMboValue();

	/**
	 * Cached meter of the owning DeployedMeter; it stays null until validate, smartFill or action
	 * loads it.
	 */
	MeterRemote theMeter = null;

	/**
	 * Constructor for FldDeployedMeterNewReading.
	 * 
	 * @param mbv
	 */
	public FldDeployedMeterNewReading(MboValue mbv) throws RemoteException, MXException {
		super(mbv);

        String thisAttr = getMboValue().getAttributeName();
        MboValue domainValue = getMboValue("domainid");
        // A blank or whitespace-only domainid leaves the inherited domain untouched.
        String domainID = "";
        if (domainValue != null) {
            domainID = domainValue.getString();
            if (!domainID.trim().equals(""))
                setDomainId(domainID);
        }

        // The lookup copies the "value" column of the chosen domain row into this attribute.
        String[] changefieldnames = { thisAttr };
        String[] sourcefields     = { "value"   };
        setLookupKeyMapInOrder(changefieldnames, sourcefields);
        
	} // end of constructor

	/**
	 * validate
	 */
	public void validate() throws MXException, RemoteException {
		if (thisValue.isNull()) {
			return;
		}

		theMeter = ((DeployedMeter) thisValue.getMbo()).getTheMeter();
		// The domain is set again from the current domainid before ALN validation, because
		// domainid may have changed since construction.
		if (theMeter.isCharacteristic()) {
            setDomainId(getMboValue("domainid").getString());
            super.validate();
		}
		else {
            ((DeployedMeter) getMboValue().getMbo()).validateALNEnteredDecimalValue(getMboValue().getAttributeName());
            
			((DeployedMeter) thisValue.getMbo()).validateReading(thisValue.getMbo());
		}
	} // end of validate

	/**
	 * action
	 */
	public void action() throws MXException, RemoteException {

		if (theMeter == null) {
			theMeter = ((DeployedMeter) thisValue.getMbo()).getTheMeter();
		}

		MboRemote owner = thisValue.getMbo().getOwner();

		// Under a reading owner only changeby is touched, and the method returns before any delta
		// or date work.
		if(owner instanceof ReadingRemote){

			getMboValue("changeby").setValue(getMboValue("changeby").getString(),
					11L);
			return;
		}
		else if (owner instanceof DeployedMeterRemote) {
			// Copies date, delta and inspector from the owning deployed meter and sets IsDelta,
			// then returns without the continuous-meter calculation.
			getMboValue("newreadingdate").setValue(owner.getDate("newreadingdate"),MboConstants.NOACCESSCHECK);
			getMboValue("deltavalue").setValue(owner.getDouble("deltavalue"),11L);		
			getMboValue("inspector").setValue( owner.getString("inspector"),11L);		
			getMboValue("isDelta").setValue(true,11L);		
			
			getMboValue("changeby").setValue(getMboValue("changeby").getString(),
						11L);

			return;
		}
		else{
			// With no owner, or a top-level owner, a blank inspector defaults to the current
			// user's person id.
			if( owner== null){
			   if(getMboValue("inspector").isNull())
					getMboValue("inspector").setValue
    				(thisValue.getMbo().getUserInfo().getPersonId(),MboConstants.NOACCESSCHECK);
			}
			else if(owner.getOwner() == null){
			   if(getMboValue("inspector").isNull())
				getMboValue("inspector").setValue
					(thisValue.getMbo().getUserInfo().getPersonId(),MboConstants.NOACCESSCHECK);

			    if(owner.isBasedOn("WORKORDER") && theMeter.isContinuous())
				    ((DeployedMeter) thisValue.getMbo()).handleAssetMeterLocMeterForWOEnterMeterReading();
			}
		}

	    // Covers records nested at least two levels under a multi asset/location or work order
	    // record.
	    if(owner != null && owner.getOwner() != null &&(owner.isBasedOn("MULTIASSETLOCCI") ||
		   owner.isBasedOn("WORKORDER")) && getMboValue("inspector").isNull()){
		   getMboValue("inspector").setValue
					(thisValue.getMbo().getUserInfo().getPersonId(),MboConstants.NOACCESSCHECK);
	    }



		// Non-continuous meters only default NewReadingDate to the server date and return, so
		// super.action runs only for continuous meters.
		if (!theMeter.isContinuous()) { 
				if (getMboValue("newreadingdate").isNull()) {
					if(!theMeter.isContinuous())
						getMboValue("NewReadingDate").setValue(
						MXServer.getMXServer().getDate(),
						MboConstants.NOACCESSCHECK);
				}

			getMboValue("changeby").setValue(
					getMboValue("changeby").getString(),
					11L);
			return;
		}
		else {

		// if no date entered, assume today

		double delta = 0.0;
		double newReading = thisValue.getDouble();
		
		getMboValue("NewReadingDate").getDate();
		
		double rolloverValue = getMboValue("RollOver").getDouble();
		
		boolean valueIsADelta = getMboValue("IsDelta").getBoolean();
		
		double previousReading = 0.0;

		// New records keep previousReading at 0, so an absolute entry counts fully as delta.
		if (!getMboValue().getMbo().toBeAdded())
			previousReading = getMboValue("PreviousReading").getDouble();
		
		getMboValue("LastReadingDate").getDate();

		// we need a previous reading to figure delta
		if (theMeter.isContinuous()) {
			boolean isReadingUpdate = ((DeployedMeter) thisValue.getMbo()).getIsReadingUpdate();			
			// Example: previous 100 with IsDelta set and 5 entered gives newReading 105 and delta
			// 5; otherwise previous 990, entered 20 and rollover 1000 give delta -970 + 1000 = 30,
			// unless this is a reading update.
			if (valueIsADelta) {	
				delta = thisValue.getDouble();
				newReading = previousReading + delta;
			}
			else {
				delta = thisValue.getDouble() - previousReading ;
				
				// we have to add on to the delta if there was a rollover				
				if (previousReading > newReading) {  //a rollover					
					
					if ( !isReadingUpdate) {
						if (rolloverValue > 0)
						    delta = delta + rolloverValue; 
					}
				}								
				
			}
			getMboValue("deltavalue").setValue(delta, 11L);
			
			// Decides whether NewReadingDate is stamped now; not when a date was entered, the
			// owner is a DeployedMeter, or the reading dropped without a delta unless rollover is
			// on and positive.
			boolean readingDataEnable = true;
			boolean doRollover = getMboValue("dorollover").getBoolean();
			double newRollover = getMboValue("rollover").getDouble();

			if (!getMboValue("newreadingdate").isNull()) {
				readingDataEnable = false;
			}
			else if (owner instanceof DeployedMeter) {
				readingDataEnable = false;
			}
			else if (!(newReading >= previousReading || valueIsADelta)) {
				if (newReading < previousReading && doRollover && newRollover > 0)
					readingDataEnable = true;
				else
					readingDataEnable = false;
			}
		
			if (readingDataEnable) {
				// dont cause an exception on the screen temp set save flag
				((DeployedMeter) thisValue.getMbo()).setSkipDateUniquenessCheck(true);
				getMboValue("NewReadingDate").setValue(
						MXServer.getMXServer().getDate(),
						MboConstants.NOACCESSCHECK);
			}

		}
		getMboValue("changeby").setValue(getMboValue("changeby").getString(),
				11L);
		super.action();
	}
	}

	/**
	 * smartFill
	 */
	public MboSetRemote smartFill(String value, boolean exact) throws MXException, RemoteException {
		// Refreshes the cached meter; returns null, so no smart fill happens, unless the meter is
		// characteristic and has a domain.
		theMeter = ((DeployedMeter) thisValue.getMbo()).getTheMeter();
		if (theMeter.isCharacteristic() && !getMboValue("domainid").isNull())
			return super.smartFill(value, exact);
		else
			return null;
	} // end of smartFill

	/**
	 * getList
	 */
	public MboSetRemote getList() throws MXException, RemoteException {
		// The domain id is updated only when domainid has a value; the list criteria are the same
		// in both branches.
		if (!getMboValue("domainid").isNull()) {
			setDomainId(getMboValue("domainid").getString());
			setListCriteria("domainid=:domainid");
		}
		else {
			setListCriteria("domainid=:domainid");
		}
		return super.getList();
	} // end of getList

	/**
  	 * Sets the domain and a meter-specific error message for invalid values.
     */
	public void setDomainId(String dom) {
		// The meter-specific message is reapplied on every domain change, replacing whatever
		// message the parent set.
		super.setDomainId(dom);
		setErrorMessage("meter", "invalidForMeterDomain");
	}

	/**
	 * If the domain is null, no values available
	 */
	public void chooseActualDomainValues() throws MXException,
			RemoteException {
		if (getMboValue("domainid").isNull()) {
			// "1>2" is never true, so no domain values are offered while domainid is null.
			setRelationship("ALNDOMAIN", "1>2");
			setListCriteria("1>2");
		} else {
			super.chooseActualDomainValues();
			setErrorMessage("meter", "invalidForMeterDomain");
		}
	} // end of chooseActualDomainValues

} // end of FldDeployedMeterNewReading
