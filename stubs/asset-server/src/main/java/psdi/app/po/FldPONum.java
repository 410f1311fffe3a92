// Stands in for the asset server's PO number field.
package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class FldPONum extends MAXTableDomain
{
    private final boolean approvedOrInProgress;

    public FldPONum(MboValue mbv, String statusList) throws MXException, RemoteException
    {
        super(mbv);
        setRelationship("PO", "ponum=:" + getMboValue().getAttributeName() + " and siteid=:siteid");
        approvedOrInProgress = "APPRORINPRG".equals(statusList);
        if (approvedOrInProgress)
            setListCriteria("siteid=:siteid and status in (" + getTranslator().toExternalList("POSTATUS", new String[] { "APPR", "INPRG" }) + ")");
        setErrorMessage("po", "invalidponum");
    }

    public void validate() throws MXException, RemoteException
    {
        super.validate();
        PORemote po = (PORemote) getMboSet().getMbo(0);
        if (approvedOrInProgress && po != null && !po.isPOStatusAPPR() && !po.isPOStatusINPRG())
            throw new MXApplicationException("po", "NotAPPROrINPRG", new Object[] { getMboValue().getString() });
    }
}
