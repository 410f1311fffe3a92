// Stands in for the asset server's job plan number field.
package psdi.app.jobplan;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class FldJpnum extends MAXTableDomain
{
    public FldJpnum(MboValue mbv) throws MXException
    {
        super(mbv);
        setRelationship("JOBPLAN", "jpnum=:" + getMboValue().getAttributeName());
        setErrorMessage("jobplan", "invalidjpnum");
    }
}
