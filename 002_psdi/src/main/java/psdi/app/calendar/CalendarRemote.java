package psdi.app.calendar;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface CalendarRemote extends MboRemote
{
    public boolean isAvailable(Date inDate) throws MXException, RemoteException;

    public void applyShift(Vector shiftSet) throws MXException, RemoteException;

    public void applyShift(String shiftname, Date fromDate, Date toDate) throws MXException, RemoteException;

    public boolean applyNonWorkTime(MboSetRemote nwtimeset) throws MXException, RemoteException;

    public void applyNonWorkTime(String type, String description, Date inputStartDate, Date inputEndDate) throws MXException, RemoteException;

    public double calculateAvailability(Date inputStartDate, Date inputEndDate) throws MXException, RemoteException;

    public double calculateDownTime(Date lastChangeDate, Date currentChangeDate) throws MXException, RemoteException;

    public void deleteWorkPeriod(Date startDate, Date endDate) throws MXException, RemoteException;

    public double calculateWorkHours(Date InworkDate) throws MXException, RemoteException;

    public String[][] getMonthsAvailableHours(com.ibm.icu.util.Calendar cal) throws MXException, RemoteException;
}
