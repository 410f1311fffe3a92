// Stands in for the asset server's meter record interface.
package psdi.app.meter;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface MeterRemote extends MboRemote
{
    public boolean isCharacteristic() throws MXException, RemoteException;

    public boolean isContinuous() throws MXException, RemoteException;
}
