// Stands in for the asset server's PM number field.
package psdi.app.pm;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class FldPMNum extends MAXTableDomain
{
    public FldPMNum(MboValue mbv) throws MXException, RemoteException
    {
        super(mbv);
        setRelationship("PM", "pmnum=:" + getMboValue().getAttributeName() + " and siteid=:siteid");
        setErrorMessage("pm", "invalidpm");
    }
}
