// Stands in for the asset server's master PM record.
package psdi.app.masterpm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class MasterPM extends Mbo implements MboRemote
{
    public MasterPM(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }
}
