package psdi.app.pm;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.app.asset.AssetRemote;
import psdi.app.location.LocationRemote;
import psdi.app.masterpm.MasterPM;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;

/**
 * This class is here to validate the withinCyclicExtension time span for extended PM.
 */
public class FldPMExtdate extends MboValueAdapter {

    public FldPMExtdate(MboValue mbv) throws MXException {
        super(mbv);
    }

    public void init() throws MXException, RemoteException {
        PM pm = (PM) getMboValue().getMbo();
        // extdate is read-only while nextdate is empty
        if (pm.isNull("nextdate"))
            pm.setFieldFlag("extdate", MboConstants.READONLY, true);
        MboValue extDate = getMboValue();
        MboSetRemote pmForecastSet = pm.getMboSet("TOPLEVELPMFORECAST");

        if (!pmForecastSet.isEmpty()) {
            // read-only while a top-level forecast exists
            extDate.setFlag(MboConstants.READONLY, true);
        } else if (!pm.isNull("nextdate")) {
            // otherwise editable once nextdate is set
            extDate.setFlag(MboConstants.READONLY, false);
        }
        // The forecast set is only needed for the emptiness test, so it is closed right away.
        pmForecastSet.close();

        // With calibration, the PM application may only set extdate when the PM allows it
        if (pm.hasCalibration) {
            MboRemote pmOwner = pm.getOwner();

            // Applies only to a PM not owned by a MasterPM and opened in the "PM" application.
            if ((pmOwner == null || (!(pmOwner instanceof MasterPM)))
                    && (pm.getThisMboSet().getApp() != null && pm.getThisMboSet().getApp().equals("PM")))

            {
                if (!pm.canAddPMExtDate()) {
                    pm.setFieldFlag("extdate", MboConstants.READONLY, true);
                }
            }
        }
    }

    public void validate() throws MXException, RemoteException // PM
    {
        PM pm = (PM) getMboValue().getMbo();
        MboRemote pmOwner = pm.getOwner();

        // The check is skipped when the PM is owned by a MasterPM.
        if ((pmOwner == null || (!(pmOwner instanceof MasterPM)))) {
            Date extDate = getMboValue().getDate();
            Date cycleDate = pm.checkDate();

            // Asks the user only when extdate falls after the date from checkDate(), the PM has a
            // non-zero frequency, and the session is interactive.
            if (extDate != null && cycleDate != null && extDate.after(cycleDate)) {
                if (pm.getInt("frequency") != 0) {
                    // issue appyes/appno for PM
                    UserInfo userInfo = pm.getUserInfo();
                    if (userInfo.isInteractive()) {
                        int userInput = MXApplicationYesNoCancelException.getUserInput("spancycle",
                                MXServer.getMXServer(), userInfo);
                        switch (userInput) {
                            case -1: // cancel
                                throw new MXApplicationYesNoCancelException("spancycle", "pm", "spanextended");
                            // This answer clears extdate. Any other answer keeps the entered date.
                            case 4:
                                getMboValue().setValueNull(11L);
                                break;

                            default:
                                break; // continue!
                        }
                    }
                }
            }
        }
    }

    public void action() throws MXException, RemoteException {
        PM pmMbo = (PM) getMboValue().getMbo();
        // When extdate is set, flag pluscpmextdate on the linked asset and location
        if (pmMbo.hasCalibration) {
            AssetRemote assetRemote = pmMbo.getAsset();
            // Asset and location are flagged only when extdate is set; clearing it does not reset
            // the flag.
            if (!pmMbo.isNull("extdate") && (assetRemote != null)) {
                assetRemote.setValue("pluscpmextdate", true, 3L);
            }

            LocationRemote locationRemote = pmMbo.getLocation();
            if (!pmMbo.isNull("extdate") && (locationRemote != null)) {
                locationRemote.setValue("pluscpmextdate", true, 3L);
            }
        }
        // set adjnextdue
        if (pmMbo.isNull("extdate")) {
            pmMbo.setValue("adjnextdue", false, MboConstants.NOACCESSCHECK);
            pmMbo.setFieldFlag("adjnextdue", MboConstants.READONLY, true);

        } else {
            // With an extdate, adjnextdue is unlocked only when USETARGETDATE is set. Otherwise
            // its flags are not changed.
            if (pmMbo.getBoolean("USETARGETDATE")) {
                // if user chooses to use target date, adjnextdue becomes editable
                pmMbo.setFieldFlag("adjnextdue", MboConstants.READONLY, false);
            }
        }
        // If the user changes extdate, the earliest next due date
        // should be changed also
        pmMbo.setEarliestNextDueDate();
    }
}
