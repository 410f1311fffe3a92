// Stands in for the asset server's location field.
package psdi.app.location;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class FldLocation extends MAXTableDomain
{
    public FldLocation(MboValue mbv, String status) throws MXException
    {
        super(mbv);
        setRelationship("LOCATIONS", "location=:" + getMboValue().getAttributeName() + " and siteid=:siteid");
        try
        {
            setListCriteria("siteid=:siteid and status in (" + getMboValue().getMbo().getTranslator().toExternalList("LOCASSETSTATUS", status) + ")");
        }
        catch (RemoteException e)
        {
            throw new MXSystemException("system", "remote", e);
        }
        setErrorMessage("locations", "invalidlocation");
    }
}
