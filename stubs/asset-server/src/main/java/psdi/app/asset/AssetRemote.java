// Stands in for the asset server's asset record interface.
package psdi.app.asset;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface AssetRemote extends MboRemote
{
    public void reportDowntime(MboRemote owner, Date start, Date end, double downtime, String code, boolean operational)
            throws MXException, RemoteException;

    public void recordAssetStatusChange(MboRemote owner, Date date, String code, boolean operational)
            throws MXException, RemoteException;
}
