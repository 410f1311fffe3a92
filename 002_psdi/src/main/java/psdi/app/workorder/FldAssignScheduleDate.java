package psdi.app.workorder;

import com.ibm.tivoli.maximo.amcrew.app.AMCrewRemote;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import psdi.app.common.AvailCalc;
import psdi.app.labor.LaborRemote;
import psdi.app.person.PersonRemote;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXFormat;

/**
 * Field class for an Assignment's scheduledate. When the value changes it recalculates the finish
 * date and the workdate, and it can move the owning work order's schedstart.
 */
public class FldAssignScheduleDate extends
		psdi.mbo.MboValueAdapter
{

	public enum Resource {
		AMCREW, 
		LABOR
	}
	
	
	public FldAssignScheduleDate(psdi.mbo.MboValue mbv)
	{
		super(mbv);
	}

	boolean calledFromAM = false;
	/**
	 * 
	 * The scheduledate value has changed. The finish date of the Assignment is recalculated
	 * and the SCHEDSTART field of the owning WORKORDER is set from the earliest scheduledate
	 * of its assignments (only when earlier than the existing value if the
	 * mxe.skd.syncwodates property is turned off). Finally the workdate of the Assignment
	 * is recalculated.
	 * 
	 * 	@exception psdi.util.MXException	
	 */
	public void action()
		throws MXException, RemoteException
	{
		psdi.mbo.MboValue schedDate = getMboValue();
		Assignment assignMbo = (Assignment)getMboValue().getMbo();
		// This flag also drives setAssignWorkDate: under the Assignment Manager, an assignment
		// with no laborcode and no amcrew takes its resource from its owner.
		calledFromAM = assignMbo.calledFromAssignmentManager();
		boolean inSchedulerNoSave = false;
		if(calledFromAM){
			// From the Assignment Manager only the finish date is recalculated. The work order's
			// schedstart is never touched on this path.
			calcFinishDate(schedDate, assignMbo);
		}
		else{
			AssignmentSet assignMboSet = (AssignmentSet)assignMbo.getThisMboSet();
			MboRemote theWO = assignMboSet.getOwner();
			if (theWO == null)
			{ // the assignmentset may not have an owner, if this mbo was
				// passed to us by the scheduler - try to get the related
				// workorder
				theWO = assignMbo.getMboSet("WORKORDER").getMbo(0);
				inSchedulerNoSave = true;	// Don't save the passed in assignment.
			}
			// The WORKORDER relationship can also come back empty. Returning here leaves both
			// finishdate and workdate unchanged.
			if (theWO == null)
			{
				return;
			}
			// Under RLASSIGN the passed-in assignment is not saved, and the work order set's app
			// is cleared. Clearing the app lets the all-assignments scan below run, as long as the
			// work order has no owner.
			if (assignMboSet.getApp() != null && 
					assignMboSet.getApp().equals("RLASSIGN")) {
				inSchedulerNoSave = true;
				theWO.getThisMboSet().setApp(null);
			}
			boolean syncWODates = true;
			String setWOSyncDates = MXServer.getMXServer().getProperty("mxe.skd.syncwodates");
			// Only "0" or "false" (in any case) turns syncing off. A missing property or any other
			// value leaves syncing on.
			if (setWOSyncDates != null && 
					(setWOSyncDates.equals("0") || 
							setWOSyncDates.equalsIgnoreCase("false")))
				syncWODates = false;
			Date existingWOSchedStart = theWO.getDate("schedstart");
			Date schedStart = assignMboSet.getEarliestDate();	
			// The MboSet obtained for assignments may only be a filtered view of all the assignments,
			// so the earliest date is also taken from all the workorder's assignments.
			// We are only concerned with the date as we need to possibly set
			// the workorder's SCHEDSTART field to the earlier date.
			
			// This is skipped while PM work generation is posted, to avoid
			// frequent database calls during large generation runs.
			boolean pmGeneratingWork= MXServer.getBulletinBoard().isPosted ("PM.GeneratingWork");
			
			MboRemote woowner = theWO.getOwner();
			// The full ASSIGNMENT relationship of the work order is read only for a standalone
			// work order with no app set, and only while PM generation is not posted.
			if (theWO.getThisMboSet().getApp() == null && woowner == null && pmGeneratingWork==false)
			{
				// The workorder "schedstart date" will match the "earliest scheduled date"
				// from all the assignments for this workorder.
				long curassignmentid = assignMbo.getUniqueIDValue();
				AssignmentSet allassignmentSet = (AssignmentSet) theWO.getMboSet(
						"ASSIGNMENT");
				// getMbo returns null past the last row, which is what ends the loop.
				for (int i = 0; allassignmentSet.getMbo(i) != null; i++)
				{
					MboRemote assignment = allassignmentSet.getMbo(i);
					long assignid = assignment.getLong("assignmentid");
					// Under the scheduler, the copy of this assignment held in the related set
					// still has the old date. It is updated here, so that getEarliestDate on that
					// set reflects the new value.
					if ((assignid == curassignmentid) && (inSchedulerNoSave))
					{
						// bypass the validation, set the scheduledate to the value
						// of this changed field and flag the set.
						assignment.setValue("scheduledate",schedDate.getDate(), 3L);
						// The related set is flagged NOSAVE after the copy is changed.
						allassignmentSet.setFlag(MboConstants.NOSAVE, true);
					}
				}
				Date allschedStart = allassignmentSet.getEarliestDate();
				// The earlier of the two earliest dates is kept. If the set view has no date, the
				// full-set value is used even when it is null.
				if ((schedStart == null) ||
						(schedStart != null && allschedStart != null && schedStart.after(allschedStart)))
					schedStart = allschedStart;
			}
			// With syncing off, finishdate is recalculated even when no schedstart is found. With
			// syncing on, it is recalculated only when schedStart is not null.
			if (!syncWODates)
			{
				calcFinishDate(schedDate, assignMbo);
			}
			if (schedStart != null)
			{
				if (!syncWODates)
				{
					// Without sync, schedstart can only move earlier. For example, an existing
					// value of the 10th and an earliest assignment date of the 12th leaves the
					// 10th in place.
					if (existingWOSchedStart == null || schedStart.before(existingWOSchedStart))
					{
						theWO.setValue("schedstart", schedStart, MboConstants.NOACCESSCHECK);
					}
				}
				else
				{
					calcFinishDate(schedDate, assignMbo);
					// With sync on, schedstart always follows the earliest assignment date, even
					// when that date is later than the current value.
					theWO.setValue("schedstart", schedStart, MboConstants.NOACCESSCHECK);
				}
			}
		}
		// Now change the workdate of the workperiod for the new scheduledate
		// or null its value if no scheduledate remains.  The new scheduledate 
		// may now fall on a different day
		if (schedDate.isNull())
		{
			assignMbo.setValueNull("workdate", MboConstants.NOACCESSCHECK);
		}
		else
		{
			setAssignWorkDate(assignMbo);
		}
	}

	private void calcFinishDate(MboValue schedDate, Assignment assignMbo) throws MXException,
			RemoteException {
		if(schedDate.isNull()){
			assignMbo.setValueNull("finishdate");
		}
		else{
			assignMbo.calcFinishDate();
		}
	}

	/**
	 * Sets the workdate of the Assignment to the workdate of the work period of its resource
	 * (the person of the labor, or the amcrew) that overlaps the Assignment.
	 * 
	 * If the call comes from the Assignment Manager and the Assignment has neither a laborcode
	 * nor an amcrew, the resource is taken from the owner of the Assignment.
	 * 
	 * Overview of logic:
	 * 		Search through three candidate dates for the Assignment's workdate:
	 * 			first:  search using this Assignment's scheduledate
	 *			second: search using this Assignment's scheduledate plus one, if the Assignment spans midnight.
	 *			third:  search using this Assignment's scheduledate less one, if that work period spans midnight.
	 * 
	 * The first candidate date whose work period overlaps the Assignment is used as workdate.
	 * If none overlaps, the workdate is set to null.
	 * @param assignMbo
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void setAssignWorkDate(Assignment assignMbo)
			throws MXException, RemoteException {
		// The three tries run in a fixed order: scheduledate, then the next day, then the previous
		// day. The first work period that overlaps wins, and if none does, workdate becomes null.
		boolean overlapFound = false;
		int offset = 0;   //On midnight spanning WP, offset is +1 on second day, -1 on first day
		Date wpWorkDate = null;
		Date schedDateOnly = MXFormat.getDateOnly(assignMbo.getDate("scheduledate")); //Just the date part of the scheduledate
		String orgID = assignMbo.getString("orgid");
		MboRemote resourceMbo = null;
		
		//Figure out which MboRemote the assignment is based on
		if (assignMbo.isNull("LABORCODE") && assignMbo.isNull("AMCREW")) {
			// Outside the Assignment Manager, an assignment with neither laborcode nor amcrew
			// keeps resourceMbo null. getAvailableMbo then returns null, so workdate ends up null.
			if (calledFromAM) {	//Coming from the Assignment Manager
				MboRemote owner = assignMbo.getOwner();
				// owner is not null-checked here, so this path expects the Assignment Manager to
				// always give the assignment an owner.
				if (owner.isBasedOn("AMCREW"))
					resourceMbo = owner; //If assignment Mbo is owned by an AMCrew parent, then the resource is the AMCrew
				else { //Try to get the laborcode resource from the owner first, and then try the AMCrew resource
					resourceMbo = getResourceMbo(owner,Resource.LABOR);
					    if(resourceMbo==null)
	                         resourceMbo = getResourceMbo(owner,Resource.AMCREW);
				}
			}
		}
		else {
			// When both laborcode and amcrew are set, laborcode wins.
			if (!assignMbo.isNull("LABORCODE")){
				resourceMbo = getResourceMbo(assignMbo,Resource.LABOR);
			}else{
				resourceMbo = getResourceMbo(assignMbo,Resource.AMCREW);
				
			}
		}
		AvailCalc availCalc = new AvailCalc();
		// The same calendar is reused for every date roll and for the work period end calculation,
		// so it must not be shared across threads.
		GregorianCalendar scratchCal = new GregorianCalendar(); //For rolling dates
		
		//Match the scheduledate on the Assignment first to a work period
		MboRemote workTimeMbo = getAvailableMbo(resourceMbo, schedDateOnly, orgID, availCalc);
		if (workTimeMbo != null) {
			//Test the Assignment and the work period day
			wpWorkDate = workTimeMbo.getDate("workdate");
			if (assignAndWPOverlap(assignMbo, workTimeMbo, scratchCal, availCalc)) { //can have no overlap, partial overlap across the day, or total coverage			
				assignMbo.setValue("workdate", wpWorkDate, MboConstants.NOACCESSCHECK);
				overlapFound = true;
			}
		}
		
		if (!overlapFound) {	//When the assignment is midnight spanning
			//it is tried on the next day (scheduledate + 1)
			if (isAssignMidnightSpanning(assignMbo)) {	
				offset = 1;
				wpWorkDate = getWorkDatePlusDifference(schedDateOnly, scratchCal, offset); //get a workdate offset from the scheduledate
				workTimeMbo = getAvailableMbo(resourceMbo, wpWorkDate, orgID, availCalc);
				if ((workTimeMbo != null) && (assignAndWPOverlap(assignMbo, workTimeMbo, scratchCal, availCalc))) {
					assignMbo.setValue("workdate", wpWorkDate, MboConstants.NOACCESSCHECK);
					overlapFound = true;
				}
			}
		}
		
		if (!overlapFound) {	//Try the previous day, if its work period spans midnight into the scheduledate
			offset = -1;
			wpWorkDate = getWorkDatePlusDifference(schedDateOnly, scratchCal, offset); //get a workdate offset from the scheduledate
			workTimeMbo = getAvailableMbo(resourceMbo, wpWorkDate, orgID, availCalc); //returns the work period corresponding to the workdate and associated person or amcrew
			// The previous day counts only if its own work period crosses midnight, because only
			// then can it reach into the scheduledate.
			if (workTimeMbo != null && isWPMidnightSpanning(workTimeMbo)) {
				if (assignAndWPOverlap(assignMbo, workTimeMbo, scratchCal, availCalc)) {
					assignMbo.setValue("workdate", wpWorkDate, MboConstants.NOACCESSCHECK);
					overlapFound = true;
				}
			}
		}
		if (!overlapFound) 
			assignMbo.setValueNull("workdate", MboConstants.NOACCESSCHECK);		
	}
	
	/**
	 * Returns whether the endtime is before the starttime on a work period
	 * @param workTimeMbo
	 * @return boolean
	 * @throws MXException
	 * @throws RemoteException
	 */
	public boolean isWPMidnightSpanning(MboRemote workTimeMbo) throws MXException, RemoteException {
		boolean retval = false;
		// An end time before the start time means the period crosses midnight. For example, 22:00
		// to 06:00 gives true, while equal times give false.
		if (workTimeMbo.getDate("endtime").before(workTimeMbo.getDate("starttime"))) {
			retval = true;
		}
		return retval;
	}
	
	/**
	 * Returns the condition when the assignment record 1st day and the 2nd day are on
	 * different date values.
	 * @param assignMbo
	 * @return boolean
	 * @throws MXException
	 * @throws RemoteException
	 */
	public boolean isAssignMidnightSpanning(Assignment assignMbo) throws MXException, RemoteException {
		boolean retval = false;
		//true when the finishdate falls on a later day than the scheduledate
		if (MXFormat.getDateOnly(assignMbo.getDate("finishdate")).after(MXFormat.getDateOnly(assignMbo.getDate("scheduledate")))) {
			retval = true;
		}
		return retval;
	}
	
	/**
	 * Determines if a work period overlaps in any way with an assignment.
	 * The start and end of the work period are computed from its workdate, starttime and endtime.
	 * @param assignMbo
	 * @param workTimeMbo
	 * @param scratchCal
	 * @param availCalc
	 * @return boolean
	 * @throws MXException
	 * @throws RemoteException
	 */
	public boolean assignAndWPOverlap(Assignment assignMbo, MboRemote workTimeMbo, GregorianCalendar scratchCal, AvailCalc availCalc) throws MXException, RemoteException {
			boolean retval = false;
			Date wpWorkDate = workTimeMbo.getDate("workdate");
			Date wpStartDateTime = availCalc.getDateTime(wpWorkDate, workTimeMbo.getDate("starttime"));
			// The end is computed by the Assignment. It can fall on the following day when the
			// work period crosses midnight.
			Date wpEndDateTime = assignMbo.getWPEndDateTime(workTimeMbo, wpStartDateTime, scratchCal, availCalc);
			//There are three cases of overlap to test for... after finding any one, return true
			// We are going to assume that both the assignment and WP are contiguous and just test the endpoints of the assignment
			// case 1:  assignment start time within the workperiod
			if ((!assignMbo.getDate("scheduledate").before(wpStartDateTime)) && 
					(assignMbo.getDate("scheduledate").before(wpEndDateTime))) {
				retval = true;
			}
			// case 2:  assignment end time within the workperiod
			else if ((assignMbo.getDate("finishdate").after(wpStartDateTime)) && 
					(!assignMbo.getDate("finishdate").after(wpEndDateTime))) {
				retval = true;
			}
			// case 3:  assignment covers the whole workperiod
			else if (assignMbo.getDate("scheduledate").before(wpStartDateTime) && 
					assignMbo.getDate("finishdate").after(wpEndDateTime)) {
				retval = true;
			}
			return retval;
	}
	
	/**
	 * getWorkDatePlusDifference - does not consider time, just calculates and rolls the date ahead or back by
	 * an integer number of days
	 * @param wpWorkDate
	 * @param scratchCal
	 * @param offset
	 * @return
	 * @throws MXException
	 * @throws RemoteException
	 */
	public Date getWorkDatePlusDifference(Date wpWorkDate, GregorianCalendar scratchCal, int offset) throws MXException, RemoteException {
		scratchCal.setTime(wpWorkDate);			//Get the calendar to match the scheduledate
		// add, unlike roll, carries over month and year boundaries. For example, Jan 31 plus 1
		// gives Feb 1.
		scratchCal.add(Calendar.DAY_OF_MONTH, offset);	//Advance or roll back the offset
		return scratchCal.getTime();
	}

	/**
	 * Returns null when there is no resource, or when it is neither an AMCREW nor a PERSON.
	 */
	public MboRemote getAvailableMbo(MboRemote resMbo, Date wpWorkDate, String orgID, AvailCalc availCalc) 
			throws MXException, RemoteException {
		if (resMbo != null) {
			// A crew and a person each build their composite work period differently. Only the
			// person path uses the org and the AvailCalc.
			if (resMbo.isBasedOn("AMCREW")) {
				AMCrewRemote amCrewMbo = (AMCrewRemote)resMbo;
				List<MboRemote> availableMbos = amCrewMbo.getAvailableMboList(wpWorkDate);
				return amCrewMbo.getCompositeWP(availableMbos, wpWorkDate);
			}
			else if (resMbo.isBasedOn("PERSON")) {
				PersonRemote personMbo = (PersonRemote)resMbo;
				List<MboRemote> availableMbos = personMbo.getAvailableMboList(wpWorkDate, orgID, availCalc);
				return availCalc.getCompositeWP(availableMbos, wpWorkDate, personMbo, orgID);
			}
		}
		return null;
	}
	
	public MboRemote getResourceMbo(MboRemote mbo,Resource resourceName) 
			throws MXException, RemoteException {
		
		MboRemote resource = null;
		
		switch(resourceName){
		
		// Only the first row is used. A null result means no crew is related.
		case AMCREW: resource = mbo.getMboSet("AMCREW").getMbo(0);           //an owner WO's Assignment has one and only one amcrew record
		             break;
		             
		// This returns a PERSON, not the labor record, because availability is looked up by
		// person.
		case LABOR: LaborRemote laborMbo = (LaborRemote)mbo.getMboSet("LABOR").getMbo(0); //an owner WO's Assignment has one and only one laborcode record
				    if (laborMbo != null) {
				        resource = laborMbo.getMboSet("Person").getMbo(0); //and labor has one and only one person record
		             }
		             break;
		}
		return resource;
	}
	
}
