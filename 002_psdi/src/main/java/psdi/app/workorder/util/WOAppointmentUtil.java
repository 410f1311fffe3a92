/*
 * Static helpers that apply appointment-booking results to a work order and keep no state between
 * calls. One helper copies a start and finish into either the scheduled or the target date pair,
 * and into assignment dates that are already filled. Another changes status: it sets the field
 * directly for new records and goes through WOStatusHandler for existing ones. A third shifts the
 * work order's dates, its assignment dates and its children's scheduled starts from the server
 * time zone to the booking time zone. Every write uses setValue with the same flag value, and two
 * methods walk the SHOWASSIGNMENT set.
 */
package psdi.app.workorder.util;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.TimeZone;

import psdi.app.common.DateUtility;
import psdi.app.workorder.WOStatusHandler;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMbo;
import psdi.server.MXServer;
import psdi.util.MXException;

public class WOAppointmentUtil 
{
	private static final String SCHEDULE = "SCHEDULE";
	private static final String TARGET = "TARGET";
	
    /**
     * woDates picks the date pair to overwrite. Any value other than SCHEDULE or TARGET leaves the
     * work order's own dates alone, but the assignment loop below still runs.
     */
    public static void setWorkOrderDates(MboRemote workOrder, String woDates, Date startTime, Date targetCompDate) throws RemoteException, MXException
    {
        if(woDates.equals(SCHEDULE)) {
            workOrder.setValue("schedstart", startTime, 11L);
            workOrder.setValue("schedfinish", targetCompDate, 11L);
        } else
        if(woDates.equals(TARGET)) {
            workOrder.setValue("targstartdate", startTime, 11L);
            workOrder.setValue("targcompdate", targetCompDate, 11L);
        }
        MboSetRemote assignments = workOrder.getMboSet("SHOWASSIGNMENT");
        for(int i = 0; i < assignments.count(); i++) {
            MboRemote assignment = assignments.getMbo(i);
            if(assignment == null)
                continue;
            // Only assignment dates that are already set get replaced, so an assignment with no
            // schedule date stays unscheduled.
            if(!assignment.isNull("scheduledate"))
                assignment.setValue("scheduledate", startTime, 11L);
            if(!assignment.isNull("finishdate"))
                assignment.setValue("finishdate", targetCompDate, 11L);
        }

    }

    /**
     * A new record gets the status written directly, and INPRG also stamps ActStart. An existing
     * record goes through WOStatusHandler, which checks the transition and performs the change.
     */
    public static void setWorkOrderStatus(MboRemote workOrder, String newStatus, boolean isNew) throws RemoteException, MXException
    {
        if(isNew){
            workOrder.setValue("status", newStatus, 11L);
            if(newStatus.equals("INPRG"))
                setActualStart(new Date(), workOrder);
        } else {
            WOStatusHandler statusHandler = new WOStatusHandler((StatefulMbo)workOrder);
            String currentStatus = workOrder.getString("STATUS");
            try {
                // A disallowed transition makes the method return quietly with the status
                // unchanged, so the caller gets no error.
                statusHandler.canChangeStatus(currentStatus, newStatus, 0L);
            } catch (MXException mx) {
                return;
            }
            statusHandler.changeStatus(currentStatus, newStatus, new Date(), "");
        }
    }

    /**
     * Each date is read, converted with DateUtility.moveDate from serverTimeZone to
     * apptBookTimeZone, and written back. The two constraint fields are converted without a null
     * check. For children, only schedstart is moved.
     */
    public static void updateWorkOrderDateTimes(MboRemote workOrder, TimeZone serverTimeZone, TimeZone apptBookTimeZone) throws RemoteException, MXException
    {
        Date startNoEarlierThan = workOrder.getDate("sneconstraint");
        Date finishNoLaterThan = workOrder.getDate("fnlconstraint");
        workOrder.setValue("sneconstraint", DateUtility.moveDate(startNoEarlierThan, serverTimeZone, apptBookTimeZone), 11L);
        workOrder.setValue("fnlconstraint", DateUtility.moveDate(finishNoLaterThan, serverTimeZone, apptBookTimeZone), 11L);
        if(!workOrder.isNull("schedstart")) {
            Date schedStart = workOrder.getDate("schedstart");
            workOrder.setValue("schedstart", DateUtility.moveDate(schedStart, serverTimeZone, apptBookTimeZone), 11L);
        }
        if(!workOrder.isNull("schedfinish")) {
            Date schedFinish = workOrder.getDate("schedfinish");
            workOrder.setValue("schedfinish", DateUtility.moveDate(schedFinish, serverTimeZone, apptBookTimeZone), 11L);
        }
        if(!workOrder.isNull("targstartdate")) {
            Date targetStart = workOrder.getDate("targstartdate");
            workOrder.setValue("targstartdate", DateUtility.moveDate(targetStart, serverTimeZone, apptBookTimeZone), 11L);
        }
        if(!workOrder.isNull("targcompdate")) {
            Date targetComp = workOrder.getDate("targcompdate");
            workOrder.setValue("targcompdate", DateUtility.moveDate(targetComp, serverTimeZone, apptBookTimeZone), 11L);
        }
        MboSetRemote assignments = workOrder.getMboSet("SHOWASSIGNMENT");
        for(int i = 0; i < assignments.count(); i++) {
            MboRemote assignment = assignments.getMbo(i);
            if(assignment == null)
                continue;
            if(!assignment.isNull("scheduledate")) {
                Date scheduleStart = assignment.getDate("scheduledate");
                assignment.setValue("scheduledate", DateUtility.moveDate(scheduleStart, serverTimeZone, apptBookTimeZone), 11L);
            }
            if(!assignment.isNull("finishdate")) {
                Date finishDate = assignment.getDate("finishdate");
                assignment.setValue("finishdate", DateUtility.moveDate(finishDate, serverTimeZone, apptBookTimeZone), 11L);
            }
        }

        // Child work orders are reached through the CHILDREN relationship, and each non-null child
        // has its schedstart shifted the same way.
        MboSetRemote childrenWorkOrder = workOrder.getMboSet("CHILDREN");
        for(int i = 0; i < childrenWorkOrder.count(); i++) {
            MboRemote child = childrenWorkOrder.getMbo(i);
            if(child == null)
                continue;
            Date schedStart = child.getDate("schedstart");
            child.setValue("schedstart", DateUtility.moveDate(schedStart, serverTimeZone, apptBookTimeZone), 11L);
        }

    }

    /**
     * Clamps the start to the server's current date, so the local clock passed in cannot set a
     * start in the future. If an existing ActFinish is earlier than the new start, ActFinish is
     * cleared. For example, ActFinish 09:00 and toDate 10:00 give a null ActFinish and ActStart
     * 10:00.
     */
    private static void setActualStart(Date toDate, MboRemote workOrder)
        throws MXException, RemoteException
    {
        Date currentDateTime = MXServer.getMXServer().getDate();
        if(toDate.after(currentDateTime))
            toDate = currentDateTime;
        if(!workOrder.isNull("ActFinish") && toDate.after(workOrder.getDate("ActFinish")))
            workOrder.setValueNull("ActFinish", MboConstants.NOACCESSCHECK);
        workOrder.setValue("ActStart", toDate, MboConstants.NOACCESSCHECK);
    }

}
