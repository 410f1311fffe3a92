package psdi.app.calendar;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface ShiftRemote extends MboRemote
{
    public int startDayToInt() throws MXException, RemoteException;
}
