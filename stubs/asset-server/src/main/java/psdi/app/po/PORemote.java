// Stands in for the asset server's purchase order record interface.
package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface PORemote extends MboRemote
{
    public boolean isPOStatusAPPR() throws MXException, RemoteException;

    public boolean isPOStatusINPRG() throws MXException, RemoteException;
}
