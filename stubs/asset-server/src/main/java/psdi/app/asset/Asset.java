// Stands in for the asset server's asset record.
package psdi.app.asset;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class Asset extends Mbo implements AssetRemote
{
    public Asset(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    // Records the asset down at start and up again at end, and adds the downtime to the total.
    public void reportDowntime(MboRemote owner, Date start, Date end, double downtime, String code, boolean operational)
            throws MXException, RemoteException
    {
        addStatus(owner, start, false, code, operational, downtime);
        addStatus(owner, end, true, code, operational, 0);
        setValue("totdowntime", getDouble("totdowntime") + downtime, 11L);
    }

    // Flips the asset between up and down at the given date.
    public void recordAssetStatusChange(MboRemote owner, Date date, String code, boolean operational)
            throws MXException, RemoteException
    {
        if (date == null)
            throw new MXApplicationException("asset", "statuschangedatereq");
        if (date.after(MXServer.getMXServer().getDate()))
            throw new MXApplicationException("asset", "statuschangedatefuture");
        boolean running = !getBoolean("isrunning");
        addStatus(owner, date, running, code, operational, 0);
        setValue("isrunning", running, 11L);
    }

    private void addStatus(MboRemote owner, Date date, boolean running, String code, boolean operational, double downtime)
            throws MXException, RemoteException
    {
        MboRemote status = getMboSet("ASSETSTATUS").add();
        status.setValue("assetnum", getString("assetnum"), 11L);
        status.setValue("siteid", getString("siteid"), 11L);
        status.setValue("changedate", date, 11L);
        status.setValue("isrunning", running, 11L);
        status.setValue("code", code, 11L);
        status.setValue("operational", operational, 11L);
        status.setValue("downtime", downtime, 11L);
        if (owner != null && owner.isBasedOn("WORKORDER"))
            status.setValue("wonum", owner.getString("wonum"), 11L);
    }
}
