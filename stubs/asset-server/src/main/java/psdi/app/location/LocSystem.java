// Stands in for the asset server's location system record.
package psdi.app.location;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class LocSystem extends Mbo implements LocSystemRemote
{
    public LocSystem(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }
}
