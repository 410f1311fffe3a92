package psdi.app.workorder.virtual;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface AssignLocSetRemote extends MboSetRemote
{
    public MboSetRemote getLocationSet() throws MXException, RemoteException;

    public MboSetRemote getLocationSet(MboSetRemote locationQuerySet) throws MXException, RemoteException;

    public double getDatesDiff(Date toDate, Date fromDate) throws MXException, RemoteException;
}
