// Stands in for the asset server's location field.
package psdi.app.location;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class FldLocation extends MAXTableDomain
{
    public FldLocation(MboValue mbv, String status) throws MXException
    {
        super(mbv);
        setRelationship("LOCATIONS", "location=:" + getMboValue().getAttributeName() + " and siteid=:siteid");
        setListCriteria("siteid=:siteid and status in (" + getTranslator().toExternalList("LOCASSETSTATUS", status) + ")");
        setErrorMessage("locations", "invalidlocation");
    }
}
