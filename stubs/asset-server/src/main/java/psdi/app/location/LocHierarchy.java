// Stands in for the asset server's location hierarchy record.
package psdi.app.location;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class LocHierarchy extends Mbo implements MboRemote
{
    public LocHierarchy(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }
}
