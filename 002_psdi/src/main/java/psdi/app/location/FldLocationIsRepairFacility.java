/*
 * Field class guarding a location's isrepairfacility flag: it locks or unlocks the flag on load
 * and refuses to clear it while references remain.
 */
package psdi.app.location;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXAccessException;
import psdi.util.MXException;

public class FldLocationIsRepairFacility extends MboValueAdapter
{

    public FldLocationIsRepairFacility(MboValue mbv)
    {
        super(mbv);
    }

    public void validate()
        throws MXException,java.rmi.RemoteException
    {
        // A new location that is not yet flagged skips the reference check.
        if (getMboValue().getMbo().toBeAdded() && !getMboValue().getMbo().getBoolean("isrepairfacility"))
        {
            super.validate();
            return;
        }

        MboSetRemote referringSet = ((Location)getMboValue().getMbo()).getMbosThatReferToThisRepairFacility();
        // Turning the flag off is refused whenever getMbosThatReferToThisRepairFacility returns a
        // non-null set.
        if (!getMboValue().getBoolean() && (referringSet!=null))
        {
            // still referencing it.
            throw new MXAccessException("locations","cannotchgrepairfacility");
        }
        super.validate();
    }

    public void initValue() throws MXException, RemoteException
    {
    	super.initValue();
    	
    	//allow this field to be updateable only when there is no child locations and owning systems
    	MboRemote locationMbo = getMboValue().getMbo();
    	// The lock is recomputed on every initialisation, so it follows the current CHILDREN and
    	// INSYSTEM_PARENT sets.
    	if (locationMbo.getMboSet("CHILDREN").notExist() && locationMbo.getMboSet("INSYSTEM_PARENT").notExist())
    		locationMbo.setFieldFlag("isrepairfacility", MboConstants.READONLY, false);
    	else {
    		locationMbo.setFieldFlag("isrepairfacility", MboConstants.READONLY, true);
    	}

    } 

}
