// Stands in for the asset server's preventive maintenance (PM) record.
package psdi.app.pm;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;

import psdi.app.asset.AssetRemote;
import psdi.app.location.LocationRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PM extends Mbo implements MboRemote
{
    public boolean hasCalibration;

    public PM(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
        hasCalibration = MXServer.getMXServer().getMboSetInfo("ASSET").getAttribute("PLUSCPMEXTDATE") != null;
    }

    // The next date plus one cycle of the frequency
    public Date checkDate() throws MXException, RemoteException
    {
        if (isNull("nextdate"))
            return null;
        Calendar cal = Calendar.getInstance();
        cal.setTime(getDate("nextdate"));
        String unit = getTranslator().toInternalString("FREQUNIT", getString("frequnit"), this);
        int field = "YEARS".equals(unit) ? Calendar.YEAR : "MONTHS".equals(unit) ? Calendar.MONTH
                : "WEEKS".equals(unit) ? Calendar.WEEK_OF_YEAR : Calendar.DAY_OF_MONTH;
        cal.add(field, getInt("frequency"));
        return cal.getTime();
    }

    // An asset or location already flagged by another PM's extension takes no further one.
    public boolean canAddPMExtDate() throws MXException, RemoteException
    {
        AssetRemote asset = getAsset();
        LocationRemote location = getLocation();
        return !isNull("extdate") || ((asset == null || !asset.getBoolean("pluscpmextdate"))
                && (location == null || !location.getBoolean("pluscpmextdate")));
    }

    public AssetRemote getAsset() throws MXException, RemoteException
    {
        return (AssetRemote) getMboSet("ASSET").getMbo(0);
    }

    public LocationRemote getLocation() throws MXException, RemoteException
    {
        return (LocationRemote) getMboSet("LOCATION").getMbo(0);
    }

    // The extended date, when there is one, is the next due date.
    public void setEarliestNextDueDate() throws MXException, RemoteException
    {
        if (isNull("extdate"))
            setValue("earliestnextduedate", getDate("nextdate"), 11L);
        else
            setValue("earliestnextduedate", getDate("extdate"), 11L);
    }
}
