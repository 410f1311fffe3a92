// Stands in for the asset server's asset or location meter record.
package psdi.app.meter;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class DeployedMeter extends Mbo implements DeployedMeterRemote
{
    private boolean isReadingUpdate = false;


    public DeployedMeter(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    public MeterRemote getTheMeter() throws MXException, RemoteException
    {
        return (MeterRemote) getMboSet("METER").getMbo(0);
    }

    public void validateALNEnteredDecimalValue(String attr) throws MXException, RemoteException
    {
        try
        {
            Double.parseDouble(getString(attr).trim());
        }
        catch (NumberFormatException e)
        {
            throw new MXApplicationException("meter", "invaliddecimal", new Object[] { getString(attr) });
        }
    }

    // A reading past the meter's rollover point cannot be taken.
    public void validateReading(MboRemote mbo) throws MXException, RemoteException
    {
        double rollover = mbo.getDouble("rollover");
        if (rollover > 0 && !mbo.getBoolean("isdelta") && Double.parseDouble(mbo.getString("newreading").trim()) > rollover)
            throw new MXApplicationException("meter", "readinggreaterthanrollover", new Object[] { mbo.getString("newreading") });
    }

    public boolean getIsReadingUpdate()
    {
        return isReadingUpdate;
    }

    // The stand-in keeps no check of one reading per date, so there is nothing to skip.
    public void setSkipDateUniquenessCheck(boolean skip)
    {
    }

    // The meter of the same name at the asset's location takes the same reading.
    public void handleAssetMeterLocMeterForWOEnterMeterReading() throws MXException, RemoteException
    {
        MboRemote locMeter = getMboSet("$locmeter", "LOCATIONMETER",
                "metername = :metername and siteid = :siteid and location in (select location from asset where assetnum = :assetnum and siteid = :siteid)").getMbo(0);
        if (locMeter != null)
            locMeter.setValue("newreading", getString("newreading"), 2L);
    }
}
