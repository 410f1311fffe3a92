// Stands in for the asset server's location record.
package psdi.app.location;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class Location extends Mbo implements LocationRemote
{
    public Location(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    // The assets that name this location as their repair facility, or null when there are none
    public MboSetRemote getMbosThatReferToThisRepairFacility() throws MXException, RemoteException
    {
        MboSetRemote set = getMboSet("REPAIRFACILITYASSETS");
        return set.isEmpty() ? null : set;
    }
}
