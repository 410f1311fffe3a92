// Stands in for the asset server's meter record.
package psdi.app.meter;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class Meter extends Mbo implements MeterRemote
{
    public Meter(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    public boolean isCharacteristic() throws MXException, RemoteException
    {
        return "CHARACTERISTIC".equals(getTranslator().toInternalString("METERTYPE", getString("metertype"), this));
    }

    public boolean isContinuous() throws MXException, RemoteException
    {
        return "CONTINUOUS".equals(getTranslator().toInternalString("METERTYPE", getString("metertype"), this));
    }
}
