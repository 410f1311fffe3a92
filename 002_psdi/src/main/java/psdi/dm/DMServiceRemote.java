/*
 * Remote service that exposes its change-tracking listener manager and compares the database with
 * a target for a package and job.
 */
package psdi.dm;

import java.rmi.RemoteException;

import psdi.dm.changetracking.DMEventListenerMgr;
import psdi.security.UserInfo;
import psdi.util.MXException;

public interface DMServiceRemote
{
    public DMEventListenerMgr getDMEventListenerMgr() throws MXException, RemoteException;

    public void compareDatabase(String target, String packageName, String jobNum, UserInfo ui) throws MXException, RemoteException;
}
