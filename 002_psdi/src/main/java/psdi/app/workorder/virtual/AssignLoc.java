package psdi.app.workorder.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Non-persistent record of AssignLocSet: the window (FROMDATE, TODATE) in which repair locations
 * are looked for.
 */
public class AssignLoc extends Mbo
{
    /**
     * Holds no logic of its own; the window lives in FROMDATE and TODATE.
     */
    public AssignLoc(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }
}
