// Stands in for the asset server's PM number field.
package psdi.app.pm;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class FldPMNum extends MAXTableDomain
{
    public FldPMNum(MboValue mbv) throws MXException, RemoteException
    {
        super(mbv);
        setRelationship("PM", "pmnum=:" + getMboValue().getAttributeName() + " and siteid=:siteid");
        setErrorMessage("pm", "invalidpm");
    }

    // The PMs that match the value, within the list criteria
    public MboSetRemote getMboSet() throws MXException, RemoteException
    {
        MboSetRemote set = super.getMboSet();
        if (getListCriteria() != null)
            set.setWhere(set.getWhere() + " and " + new SqlFormat(getMboValue().getMbo(), getListCriteria()).format());
        return set;
    }
}
