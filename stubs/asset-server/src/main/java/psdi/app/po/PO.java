// Stands in for the asset server's purchase order record.
package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PO extends Mbo implements PORemote
{
    public PO(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    public boolean isPOStatusAPPR() throws MXException, RemoteException
    {
        return "APPR".equals(getTranslator().toInternalString("POSTATUS", getString("status"), this));
    }

    public boolean isPOStatusINPRG() throws MXException, RemoteException
    {
        return "INPRG".equals(getTranslator().toInternalString("POSTATUS", getString("status"), this));
    }
}
