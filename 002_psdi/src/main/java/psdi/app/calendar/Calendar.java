package psdi.app.calendar;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import psdi.app.common.AvailCalc;
import psdi.app.common.DateUtility;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.CalendarUtils;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;

public class Calendar extends Mbo implements CalendarRemote
{

    /**
     * Constructor
     */
    public Calendar(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * Makes the orgid field read-only.
     */
    public void init() throws MXException
    {
        // Organization is fixed for the life of the calendar record.
        setFieldFlag("orgid", MboConstants.READONLY, true);
    }

    /**
     * Generates an autokey for calnum; only allowed while the record is
     * being added.
     */
    public void generateAutoKey() throws RemoteException, MXException
    {
        if (toBeAdded())
        {
            MboValue calnumMV = getMboValue("calnum");
            calnumMV.autoKey();
        }
        else
        {
            Object[] param =
            {
                getName()
            };
            throw new MXAccessException("access", "CantGenAutoKey", param);
        }
    }

    public boolean isAvailable(Date inDate) throws MXException, RemoteException
    {
        AvailCalc availCalc = new AvailCalc();
        String calStr = availCalc.checkAvailableCalendar(inDate, null, null);

        if ((calStr != null) && !calStr.equals(null))
            return true;
        else
            return false;
    }

    public void appValidate() throws MXException, RemoteException
    {
        super.appValidate();

        Date startdate = getDate("STARTDATE");
        Date enddate = getDate("ENDDATE");
        if ((startdate != null) && (enddate != null))
        {
            // Equal start and end dates pass; both dates are required.
            if (startdate.after(enddate))
            {
                throw new MXAccessException("calendar", "startenddate");
            }
        }
        else
        {
            throw new MXAccessException("calendar", "startEndDateNotNull");
        }
    }

    public MboRemote duplicate() throws MXException, RemoteException
    {
        MboRemote newCalRemote = copy();

        // Now copy the children
        MboSetRemote wpSetRemote = getMboSet("WORKPERIOD");
        // Work periods are copied under the new calendar; the calendar number itself is left out
        // of the copy by skipCopyField.
        wpSetRemote.copy(newCalRemote.getMboSet("WORKPERIOD"));

        return newCalRemote;
    }

    protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException,
            MXException
    {
        if (mvi.getName().equals("CALNUM"))
            return true;
        else
            return false;
    }

    /**
     * The calendar cannot be deleted if other entities are still using this
     * calendar.
     */
    public void canDelete() throws MXException, RemoteException
    {
        // Every dependent table is checked; when several still use this calendar, the message
        // names the last one found, the work order table taking precedence.
        boolean nodelete = false;
        Object[] param =
        {
            new String("")
        };

        SqlFormat sqf = new SqlFormat(getUserInfo(),
                "calnum = :1 and orgid = :2");
        sqf.setObject(1, "ASSET", "CALNUM", getString("CALNUM"));
        sqf.setObject(2, "ASSET", "ORGID", getString("ORGID"));

        MboSetRemote assets = getMboSet("$ASSET", "asset", sqf.format());
        if (!assets.isEmpty())
        {
            param[0] = new String("asset");
            nodelete = true;
        }
        sqf = new SqlFormat(getUserInfo(), "calnum = :1 and orgid = :2");

        sqf.setObject(1, "ASSETSTATUS", "CALNUM", getString("CALNUM"));
        sqf.setObject(2, "ASSETSTATUS", "ORGID", getString("ORGID"));
        MboSetRemote assetstatus = getMboSet("ASSETSTATUS", "assetstatus",
                sqf.format());
        if (!assetstatus.isEmpty())
        {
            param[0] = new String("assetstatus");
            nodelete = true;
        }
        sqf = new SqlFormat(getUserInfo(), "calnum = :1 and orgid = :2");

        sqf.setObject(1, "PERSONCAL", "CALNUM", getString("CALNUM"));
        sqf.setObject(2, "PERSONCAL", "ORGID", getString("ORGID"));
        MboSetRemote personcs = getMboSet("$PERSONCAL", "personcal",
                sqf.format());
        if (!personcs.isEmpty())
        {
            param[0] = new String("personcal");
            nodelete = true;
        }

        // SLA, PM, job plan and work order tables hold the calendar number under a different
        // column name.
        sqf = new SqlFormat(getUserInfo(), "slacalendar = :1 and orgid = :2");
        sqf.setObject(1, "SLA", "SLACALENDAR", getString("CALNUM"));
        sqf.setObject(2, "SLA", "ORGID", getString("ORGID"));
        MboSetRemote sla = getMboSet("$SLA", "sla", sqf.format());
        if (!sla.isEmpty())
        {
            param[0] = new String("sla");
            nodelete = true;
        }

        sqf = new SqlFormat(getUserInfo(), "calendar = :1 and orgid = :2");
        sqf.setObject(1, "PM", "CALENDAR", getString("CALNUM"));
        sqf.setObject(2, "PM", "ORGID", getString("ORGID"));
        MboSetRemote pm = getMboSet("$PM", "pm", sqf.format());
        if (!pm.isEmpty())
        {
            param[0] = new String("pm");
            nodelete = true;
        }
        sqf = new SqlFormat(getUserInfo(), "calendar = :1 and orgid = :2");
        sqf.setObject(1, "JOBPLAN", "CALENDAR", getString("CALNUM"));
        sqf.setObject(2, "JOBPLAN", "ORGID", getString("ORGID"));
        MboSetRemote jobplan = getMboSet("$JOBPLAN", "jobplan", sqf.format());
        if (!jobplan.isEmpty())
        {
            param[0] = new String("jobplan");
            nodelete = true;
        }

        sqf = new SqlFormat(getUserInfo(), "calnum = :1 and orgid = :2");
        sqf.setObject(1, "LOCOPER", "CALNUM", getString("CALNUM"));
        sqf.setObject(2, "LOCOPER", "ORGID", getString("ORGID"));
        MboSetRemote locoper = getMboSet("$LOCOPER", "locoper", sqf.format());
        if (!locoper.isEmpty())
        {
            param[0] = new String("locoper");
            nodelete = true;
        }

        sqf = new SqlFormat(getUserInfo(), "calendar = :1 and orgid = :2");
        sqf.setObject(1, "WORKORDER", "CALENDAR", getString("CALNUM"));
        sqf.setObject(2, "WORKORDER", "ORGID", getString("ORGID"));
        MboSetRemote workorder = getMboSet("$WORKORDER", "workorder",
                sqf.format());
        if (!workorder.isEmpty())
        {
            param[0] = new String("workorder");
            nodelete = true;
        }

        if (nodelete)
            throw new MXAccessException("calendar", "cannotdeletecalendar",
                    param);
    }

    /**
     * Deletes this <I>Calendar</I> and its <I>WORKPERIOD</I> MboSet.
     * 
     * @param accessModifier A long modifier for the Access needed to delete this object.
     */
    public void delete(long accessModifier) throws MXException, RemoteException
    {
        // The work periods of this calendar are deleted together with it.
        super.delete(accessModifier);

        MboSetRemote wpSetRemote = getMboSet("WORKPERIOD");
        wpSetRemote.deleteAll();
        return;
    }

    /**
     * If the shift has no shift pattern, it cannot be applied to the calendar.
     */
    public void canApplyShift(ShiftRemote shift) throws MXException,
            RemoteException
    {
        SqlFormat sqf = new SqlFormat(getUserInfo(),
                "shiftnum = :1 and orgid = :2 and workhours is not null");
        sqf.setObject(1, "SHIFTPATTERNDAY", "SHIFTNUM", shift
                .getString("SHIFTNUM"));
        sqf.setObject(2, "SHIFT", "ORGID", getString("ORGID"));
        MboSetRemote spSetRemote = shift.getMboSet("$SHIFTPATTERNDAY",
                "shiftpatternday", sqf.format());
        if (spSetRemote.isEmpty())
        {
            throw new MXAccessException("calendar", "noshiftpattern");
        }
    }

    public void canApplyShift(String shiftname) throws MXException,
            RemoteException
    {
        SqlFormat sqf = new SqlFormat(getUserInfo(),
                "shiftnum = :1 and orgid = :2");
        sqf.setObject(1, "SHIFT", "SHIFTNUM", shiftname);
        sqf.setObject(2, "SHIFT", "ORGID", getString("ORGID"));
        MboSetRemote shiftSetRemote = getMboSet("$SHIFT", "shift", sqf.format());

        if (shiftSetRemote.isEmpty())
        {
            throw new MXAccessException("calendar", "nosuchshift");
        }
        // The first matching shift is the one checked for a pattern.
        canApplyShift((ShiftRemote) shiftSetRemote.getMbo(0));
        return;
    }

    /**
     * Applies each shift in the given vector to this calendar, using a
     * separate work period set for each shift.
     */
    public void applyShift(Vector shiftSet) throws MXException, RemoteException
    {
        // An empty vector applies nothing.
        if (shiftSet.isEmpty())
        {
            return;
        }

        int i = 0;

        if (!shiftSet.isEmpty())
        {
            int size = shiftSet.size();
            for (; i < size; i++)
            {
                // Each shift gets a distinct increment so its work period set is kept apart from
                // the sets of the other shifts.
                setWPIncrement(i);
                ShiftRemote shiftMbo = (ShiftRemote) shiftSet.elementAt(i);
                this.applyShift(shiftMbo.getString("SHIFTNUM"));
            }
        }
    }

    public void applyShift(String shiftname) throws MXException, RemoteException
    {
        Date applyStartDate = getDate("STARTDATE");
        Date applyEndDate = getDate("ENDDATE");

        applyShift(shiftname, applyStartDate, applyEndDate);
    }

    /**
     * The purpose of this method is to apply a shift to this calendar
     * between the given dates. Existing work periods of that shift in
     * the period are deleted and regenerated from the shift pattern.
     */
    public void applyShift(String shiftname, Date fromDate, Date toDate)
            throws MXException, RemoteException
    {
        // check shiftnum is valid
        SqlFormat shiftSqf = new SqlFormat(getUserInfo(),
                "shiftnum = :1 and orgid = :2");
        shiftSqf.setObject(1, "SHIFT", "SHIFTNUM", shiftname);
        shiftSqf.setObject(2, "SHIFT", "ORGID", getString("ORGID"));
        MboSetRemote shiftSetRemote = getMboSet("$SHIFT", "shift", shiftSqf
                .format());
        // An empty result gives a null first record, which is reported as an unknown shift.
        Shift theShift = (Shift) shiftSetRemote.getMbo(0);
        if (theShift == null)
        {
            throw new MXAccessException("calendar", "nosuchshift");
        }

        // check there is a shiftpattern
        canApplyShift(theShift);

        // calculate the date part only of the inputted dates
        Date startDateOnly = MXFormat.getDateOnly(fromDate);
        Date endDateOnly = MXFormat.getDateOnly(toDate);

        // Try to get workperiods for shift pattern for given date period
        SqlFormat workPeriodSqf = new SqlFormat(
                getUserInfo(),
                "calnum = :1 and shiftnum = :2 and workdate between :3 and :4 and orgid = :5");
        workPeriodSqf.setObject(1, "WORKPERIOD", "CALNUM", getString("CALNUM"));
        workPeriodSqf.setObject(2, "WORKPERIOD", "SHIFTNUM", theShift
                .getString("SHIFTNUM"));
        workPeriodSqf.setDate(3, startDateOnly);
        workPeriodSqf.setDate(4, endDateOnly);
        workPeriodSqf.setObject(5, "WORKPERIOD", "ORGID", getString("ORGID"));

        // The set name carries the increment so each shift applied in one pass gets its own work
        // period set instead of reusing the last one.
        WorkPeriodSet wps = (WorkPeriodSet) getMboSet("$WORKPERIOD" + increment, "workperiod",
                workPeriodSqf.format());
        if (!wps.isEmpty())
        {
            // Existing periods of this shift in the range are removed before the pattern is
            // written again, so applying the same shift twice does not double it.
            wps.deleteAll();
        }

        ShiftPatternDaySet patternDays = (ShiftPatternDaySet) theShift
                .getMboSet("SHIFTPATTERNDAY");
        patternDays.setOrderBy("PATTERNDAYSEQ");
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(fromDate);
        // The first work date is moved forward to the first day on or after fromDate that matches
        // the start day of the shift pattern.
        int dayOfStartDate = cal.get(java.util.Calendar.DAY_OF_WEEK);
        int dayPatternStarts = theShift.startDayToInt();

        // starts on a given day of the week
        Date currentDate = fromDate;
        while (dayOfStartDate != dayPatternStarts)
        {
            cal.add(java.util.Calendar.DATE, 1);
            currentDate = cal.getTime();
            dayOfStartDate = cal.get(java.util.Calendar.DAY_OF_WEEK);
        }

        int patternDaysCount = patternDays.count();
        int currentIndex = 0;
        String calNum = getString("CALNUM");

        while (!currentDate.after(toDate))
        {
            cal.setTime(currentDate);
            // iterate thru all the pattern days
            ShiftPatternDay patternDay = (ShiftPatternDay) patternDays
                    .getMbo(currentIndex);

            if (patternDay != null)
            {
                wps.addNewDayInPattern(patternDay, currentDate, calNum);
            }
            // The pattern index wraps around; with a five day pattern the sixth date uses the
            // first pattern day again.
            currentIndex = (currentIndex + 1) % patternDaysCount;
            // A pattern of a week or less jumps to the next occurrence of the starting weekday
            // after it wraps, so a five day pattern leaves two days unfilled each week; longer
            // patterns run on day by day.
            if (currentIndex == 0 && patternDaysCount <= 7)
            {
                // skip to next week after wrapping patterns, only if the pattern period is 
                // less than the week period
                currentDate = DateUtility.getNextDayAfter(currentDate,
                        dayOfStartDate);
                cal.setTime(currentDate);
            }
            else
            {
                cal.add(java.util.Calendar.DATE, 1);
            }
            currentDate = cal.getTime();
        }
    }

    int increment = 0;

    public void setWPIncrement(int i) throws MXException, RemoteException
    {
        this.increment = i;
    }

    public boolean applyNonWorkTime(MboSetRemote nwtimeset)
            throws MXException, RemoteException
    {
        if (!nwtimeset.isEmpty() && !nwtimeset.getSelection().isEmpty())
        {
            MboRemote nwtime = null;
            boolean selected = false;
            boolean nwTimeApplied = false;

            // The index doubles as the set increment, so each selected non-work time uses its own
            // work period set.
            for (int i = 0; (nwtime = nwtimeset.getMbo(i)) != null; i++)
            {
                selected = nwtime.isSelected();
                if (selected)
                {
                    boolean alreadyAdded = false;
                    boolean addNonWorkTime = true;
                    setWPIncrement(i);

                    Date startDateOnly = MXFormat.getDateOnly(nwtime
                            .getDate("STARTDATE"));
                    Date endDateOnly = MXFormat.getDateOnly(nwtime
                            .getDate("ENDDATE"));

                    SqlFormat sqf = new SqlFormat(
                            getUserInfo(),
                            "calnum = :1 and workdate between :2 and :3 and orgid = :4");
                    sqf.setObject(1, "WORKPERIOD", "CALNUM", getString("CALNUM"));
                    sqf.setDate(2, startDateOnly);
                    sqf.setDate(3, endDateOnly);
                    sqf.setObject(4, "WORKPERIOD", "ORGID", getString("ORGID"));

                    String mboSetName = "$WORKPERIOD" + this.increment;
                    WorkPeriodSetRemote workdays = (WorkPeriodSetRemote) getMboSet(
                            mboSetName, "workperiod", sqf.format());

                    MboRemote workPeriod = null;
                    int j = 0;
                    String shiftNum = "";
                    for (workPeriod = workdays.getMbo(j); workPeriod != null; workPeriod = workdays
                            .getMbo(j))
                    {
                        shiftNum = workPeriod.getString("SHIFTNUM");

                        // Any holiday, other, vacation, sick or personal entry already in the
                        // range stops this non-work time from being added and raises a warning
                        // instead; ordinary shifts in the range do not block it.
                        if (shiftNum != null
                                && (shiftNum
                                        .equalsIgnoreCase(CalendarSet.HOLIDAY)
                                        || shiftNum
                                                .equalsIgnoreCase(CalendarSet.OTHER)
                                        || shiftNum
                                                .equalsIgnoreCase(CalendarSet.VACATION)
                                        || shiftNum
                                                .equalsIgnoreCase(CalendarSet.SICK) || shiftNum
                                        .equalsIgnoreCase(CalendarSet.PERSONAL)))
                        {
                            alreadyAdded = true;
                        }

                        if (alreadyAdded)
                        {
                            addNonWorkTime = false;
                            Object[] param =
                            {
                                nwtime.getString("DESCRIPTION")
                            };
                            ((MboSet) getThisMboSet())
                                    .addWarning(new MXApplicationException(
                                            "calendar", "shiftAlreadyExists",
                                            param));
                            break;
                        }

                        j++;
                    }

                    if (addNonWorkTime)
                    {
                        java.util.GregorianCalendar cal = new java.util.GregorianCalendar();
                        // One zero-hour entry is added per day; start and end times equal the work
                        // date.
                        for (cal.setTime(startDateOnly); !cal.getTime().after(endDateOnly); cal.add(java.util.Calendar.DATE, 1))
                        {
                            workdays.add();

                            workdays.setValue("WORKDATE", cal.getTime(),
                                    3L);
                            workdays.setValue("SHIFTNUM", nwtime
                                    .getString("TYPE"),
                                    3L);
                            workdays.setValue("NOTES", nwtime
                                    .getString("DESCRIPTION"),
                                    3L);
                            workdays.setValue("WORKHOURS", 0,
                                    3L);
                            workdays.setValue("STARTTIME", cal.getTime(),
                                    3L);
                            workdays.setValue("ENDTIME", cal.getTime(),
                                    3L);
                        }
                        nwTimeApplied = true;
                    }
                }
            }
            return nwTimeApplied;
        }
        else
        {
            return false;
        }
    }

    public void applyNonWorkTime(String type, String description,
            Date inputStartDate, Date inputEndDate) throws MXException,
            RemoteException
    {
        Date startDateOnly = MXFormat.getDateOnly(inputStartDate);
        Date endDateOnly = MXFormat.getDateOnly(inputEndDate);

        SqlFormat sqf = new SqlFormat(getUserInfo(),
                "calnum = :1 and workdate between :2 and :3 and orgid = :4");
        sqf.setObject(1, "WORKPERIOD", "CALNUM", getString("CALNUM"));
        sqf.setDate(2, startDateOnly);
        sqf.setDate(3, endDateOnly);
        sqf.setObject(4, "WORKPERIOD", "ORGID", getString("ORGID"));

        String mboSetName = "$WORKPERIOD" + this.increment;
        MboSetRemote workdays = getMboSet(mboSetName, "workperiod", sqf
                .format());

        // Existing periods in the range are turned into non-work entries with zero hours and times
        // cut to the date; when there are none a single entry is added for the start date.
        if (workdays != null && !workdays.isEmpty())
        {
            WorkPeriodRemote wpr = null;
            for (int i = 0; (wpr = (WorkPeriodRemote) workdays.getMbo(i)) != null; i++)
            {
                wpr.setValue("SHIFTNUM", type,
                        3L);
                wpr.setValue("NOTES", description,
                        3L);
                wpr.setValue("WORKHOURS", 0, 3L);
                wpr.setValue("STARTTIME", MXFormat.getDateOnly(wpr
                        .getDate("STARTTIME")),
                        3L);
                wpr.setValue("ENDTIME", MXFormat.getDateOnly(wpr
                        .getDate("ENDTIME")),
                        3L);
            }
        }
        else
        {
            WorkPeriodRemote newWorkPeriod = (WorkPeriodRemote) workdays.add();
            newWorkPeriod.setValue("WORKDATE", startDateOnly,
                    3L);
            newWorkPeriod.setValue("SHIFTNUM", type,
                    3L);
            newWorkPeriod.setValue("NOTES", description,
                    3L);
            newWorkPeriod.setValue("WORKHOURS", 0,
                    3L);
            newWorkPeriod.setValue("STARTTIME", MXFormat
                    .getDateOnly(inputStartDate),
                    3L);
            newWorkPeriod.setValue("ENDTIME", MXFormat
                    .getDateOnly(inputEndDate),
                    3L);
        }
    }

    public double calculateAvailability() throws MXException, RemoteException
    {

        Date startDate = getDate("STARTDATE");
        Date endDate = getDate("ENDDATE");

        return calculateAvailability(startDate, endDate);
    }

    public double calculateAvailability(Date inputStartDate, Date inputEndDate)
            throws MXException, RemoteException
    {

        // The end date is passed first because getDown Time takes the current change before the
        // last change; the result is work hours between the two dates, not a ratio.
        return getDownTime(inputEndDate, inputStartDate);
    }

    private Date concatTime(Date starttime, Date endtime)
            throws MXException, RemoteException
    {
        java.util.Calendar workcal = java.util.Calendar.getInstance();
        java.util.Calendar timecal = java.util.Calendar.getInstance();
        java.util.Calendar actualcal = java.util.Calendar.getInstance();

        workcal.setTime(starttime);
        timecal.setTime(endtime);

        actualcal.set(workcal.get(java.util.Calendar.YEAR), workcal.get(java.util.Calendar.MONTH),
                workcal.get(java.util.Calendar.DATE), timecal.get(java.util.Calendar.HOUR_OF_DAY),
                timecal.get(java.util.Calendar.MINUTE), timecal.get(java.util.Calendar.SECOND));

        return actualcal.getTime();

    }

	/**
	 * Returns the number of hours between two supplied Date/Time stamps
	 * 
	 * @param date1
	 *            a Date value representing the first Date/Time stamp
	 * @param date2
	 *            a Date value representing the second Date/Time stamp
	 */
    public double calculateHours(Date date1, Date date2)
    {
        // The order of the two dates does not matter; one and a half hours apart gives 1.5.
        long resultTime = Math.abs(date1.getTime() - date2.getTime());

        return (double) resultTime / (3600 * 1000);
	}

	/**
	 * Returns the down time in hours between two supplied Date/Time stamps
	 * 
	 * @param lastChangeDate a Date value representing the first Date/Time stamp
	 * @param currentChangeDate a Date value representing the second Date/Time stamp
	 * @throws MXException
	 * @throws RemoteException
	 */
	public double calculateDownTime(Date lastChangeDate, Date currentChangeDate)
			throws MXException, RemoteException {
		// user preference for user time zone
		boolean assetInUserTimeZone = false;
		try {
			// Any failure reading the property leaves the calculation in the server time zone.
			String assetTimezoneUse = MXServer.getMXServer().getProperty("mxe.asset.assetInUserTimeZone");
			if ((assetTimezoneUse != null) && assetTimezoneUse.equals("1"))
				assetInUserTimeZone = true;
		} catch (Exception e) {
			assetInUserTimeZone = false;
		}

		double downTimeHours = 0.0;

		// With no calendar number, down time is the plain clock span between the two dates.
		if (isNull("calnum") || getString("calnum").equals("")) {
			// if no calendar exists, simply calculate hours between two dates
			downTimeHours = calculateHours(currentChangeDate, lastChangeDate);
		} else {
			// asset time zone preference
			if (assetInUserTimeZone) {
				downTimeHours = getDownTime(currentChangeDate, lastChangeDate,
						getUserInfo().getTimeZone());
			} else {
				downTimeHours = getDownTime(currentChangeDate, lastChangeDate);
			}
		}

		return downTimeHours;
	}

    public double getDownTime(Date currentChangeDate, Date lastChangeDate)
            throws MXException, RemoteException
    {
        return getDownTime(currentChangeDate, lastChangeDate, null);
    }

    /**
     * Gets time span between two dates based upon corresponding 
     * calendar work periods, checking the times as well as the dates.
     * The time zone parameter alters how the asset time zone is used.
     * @param currentChangeDate
     * @param lastChangeDate
     * @param targetTimeZone
     * @throws MXException
     * @throws RemoteException
     */
    public double getDownTime(Date currentChangeDate, Date lastChangeDate, TimeZone targetTimeZone)
            throws MXException, RemoteException
    {
        double downTimeHours = 0.0;

        // get the dates only and extend by a day before and after;
        // we then calculate the actual times.  Otherwise, we might miss
        // something that started yesterday or will end tomorrow.
        Date firstDateOfPeriod = MXFormat.getDateOnly(lastChangeDate);
        Date lastDateOfPeriod = MXFormat.getDateOnly(currentChangeDate);
        firstDateOfPeriod = addDates(firstDateOfPeriod, -1);
        lastDateOfPeriod = addDates(lastDateOfPeriod, 1);

        // get all the calendar days for the period given
        SqlFormat sqf = new SqlFormat(this,
                "calnum = :1 and workdate between :2 and :3 and orgid = :orgid");
        sqf.setObject(1, "WORKPERIOD", "CALNUM", getString("CALNUM"));
        sqf.setDate(2, firstDateOfPeriod);
        sqf.setDate(3, lastDateOfPeriod);

        // make up a WORKPERIOD set
        WorkPeriodSet workPeriodSet = (WorkPeriodSet) getMboSet(
            "$WORKPERIOD", "WORKPERIOD", sqf.format());
        
        // loop thru for each date and get statuses of each
        if (!workPeriodSet.isEmpty())
        {
            downTimeHours = getWorkPeriodData(workPeriodSet, lastChangeDate, currentChangeDate, targetTimeZone);
        }
        return downTimeHours;
    }

    public double getWorkPeriodData(WorkPeriodSet workPeriodSet,
                                        Date lastChangeDate,
                                        Date currentChangeDate)
            throws MXException, RemoteException
    {
        return getWorkPeriodData(workPeriodSet, lastChangeDate, currentChangeDate, null);
    }
    
    public double getWorkPeriodData(WorkPeriodSet workPeriodSet,
                                    Date lastChangeDate,
                                    Date currentChangeDate,
                                    TimeZone targetTimeZone)
            throws MXException, RemoteException
    {

        MboRemote workPeriodMbo = null;
        int i = 0;
        double downTimeHours = 0.0;
        boolean startEndTimesAreEqual = false;

        Date wpStartTime;
        Date wpEndTime;
        Date workDate;
        Date wpEndDate;
        workPeriodMbo = workPeriodSet.getMbo(i);

        // loop through statuses for each day;
        // the times are added to the work dates so that comparing the
        // dates also compares the times
        while (workPeriodMbo != null)
        {
            // get the values back for the workperiod
            wpStartTime = workPeriodMbo.getDate("STARTTIME");
            wpEndTime = workPeriodMbo.getDate("ENDTIME");
            workDate = workPeriodMbo.getDate("WORKDATE");

            wpStartTime = combineDateTime(workDate, wpStartTime, targetTimeZone);
            wpEndTime = combineDateTime(workDate, wpEndTime, targetTimeZone);
            
            // used to test 24 hour logic
            startEndTimesAreEqual = wpStartTime.compareTo(wpEndTime) == 0;
            // this should deal with number of hours in the days that may overlap
            if (!wpStartTime.before(wpEndTime))
                wpEndTime = addDates(wpEndTime, 1);
            wpEndDate = DateUtility.getDate(wpEndTime);

            //if lastchangedate is between the times, calculate hours from lastchangedate to endtime, and set hours at startime
            if (lastChangeDate.after(wpStartTime)
                    || lastChangeDate.equals(wpStartTime))
            {

                if (lastChangeDate.before(wpEndTime))
                {
                    //if currentchangedate is between the times, calculate hours from lastchangedate to currentchangedate, and dont check any other entry 
                    if (currentChangeDate.before(wpEndTime)
                            || currentChangeDate.equals(wpEndTime))
                    {
                        downTimeHours += calculateHours(currentChangeDate,
                                lastChangeDate);
                        return downTimeHours;

                    }
                    else
                    {
                        downTimeHours += calculateHours(wpEndTime,
                                lastChangeDate);
                    }

                }
                else
                {
                    // next workperiodmbo date time should be checked
                    if (workPeriodSet.getMbo(i + 1) == null &&
                                (((workPeriodMbo.getDate("STARTTIME"))
                                    .compareTo(workPeriodMbo.getDate("ENDTIME")))
                                    == 0) && workPeriodMbo.getInt("WORKHOURS") == 24)
                    {
                        // last work period is a 24 hour period
                        downTimeHours += calculateHours(currentChangeDate,
                                lastChangeDate);
                    }

                }

            }
            else
            {
                //calculate from end time till currentchangedate if currentchangedate is after end time, and return it
                if (currentChangeDate.after(wpStartTime))
                {
                    if (currentChangeDate.before(wpEndTime)
                            || currentChangeDate.equals(wpEndTime))
                    {
                        downTimeHours += calculateHours(currentChangeDate,
                                wpStartTime);
                        return downTimeHours;
                    }
                    else
                        downTimeHours += workPeriodMbo.getDouble("WORKHOURS");

                }
            }
            i++;
            workPeriodMbo = workPeriodSet.getMbo(i);
        }

        return downTimeHours;
    }

    /**
     * Adds or subtracts n number of days to a date.
     * @param date
     * @param num
     * @return a Date with n number of days added or subtracted
     */
    public Date addDates(Date date, int num)
    {
        GregorianCalendar g = new GregorianCalendar();
        g.setTime(date); // sets the initial time
        g.add(java.util.Calendar.DATE, num); // adds n num of days
        return g.getTime();

    }

    /**
     * combines a date and time for a datetime value
     * Calls combineDateTime(Date, Date, TimeZone) with null TimeZone
     * @param currentDate
     * @param timeOnly
     */
    public Date combineDateTime(Date currentDate, Date timeOnly)
    {
    	return combineDateTime(currentDate, timeOnly, null);
    }

    /**
     * Combines time values
     * If TimeZone is specified, output is relative to target TimeZone
     * else if null, output is relative to system TimeZone
     * @param currentDate
     * @param timeOnly
     * @param targetTimeZone
     */
    public Date combineDateTime(Date currentDate, Date timeOnly, TimeZone targetTimeZone)
    {
        GregorianCalendar g = new GregorianCalendar();
        GregorianCalendar t = new GregorianCalendar();
        g.setTime(currentDate);
        t.setTime(timeOnly);
        
        if (targetTimeZone != null)
        {
	        // The result is built in the target zone, so 08:00 means 08:00 in that zone.
	        GregorianCalendar f = new GregorianCalendar(targetTimeZone);
	        f.clear();
	        f.set(g.get(java.util.Calendar.YEAR), g.get(java.util.Calendar.MONTH), g.get(java.util.Calendar.DATE),t.get(java.util.Calendar.HOUR_OF_DAY),
	                t.get(java.util.Calendar.MINUTE), t.get(java.util.Calendar.SECOND));
	        return f.getTime();
        }
        else
        {
	        g.set(java.util.Calendar.HOUR_OF_DAY, t.get(java.util.Calendar.HOUR_OF_DAY));
	        g.set(java.util.Calendar.MINUTE, t.get(java.util.Calendar.MINUTE));
	        g.set(java.util.Calendar.SECOND, t.get(java.util.Calendar.SECOND)); 
	        return g.getTime();
        }
    }

    /**
     * Use this method to delete a workperiod between the start and end dates.
     * @param startDate
     * @param endDate
     */
    public void deleteWorkPeriod(Date startDate, Date endDate)
            throws MXException, RemoteException
    {
        SqlFormat sqf = new SqlFormat(getUserInfo(),
                "calnum = :1 and workdate between :2 and :3 and orgid = :4");
        sqf.setObject(1, "WORKPERIOD", "CALNUM", getString("CALNUM"));
        sqf.setDate(2, startDate);
        sqf.setDate(3, endDate);
        sqf.setObject(4, "WORKPERIOD", "ORGID", getString("ORGID"));

        WorkPeriodSetRemote workPeriodSet = (WorkPeriodSetRemote) getMboSet(
                "$DELWORKPERIOD", "WORKPERIOD", sqf.format());
        if (!workPeriodSet.isEmpty())
        {
            workPeriodSet.deleteAll();
        }
    }

    /**
     * Sums the work hours of the calendar's work periods on the given date.
     * @param InworkDate 
     * @return double value, representing the work hours of that date.
     * @throws MXException
     * @throws RemoteException
     */

    public double calculateWorkHours(Date InworkDate) throws MXException,
            RemoteException
    {
        double ntotalworkhrs = 0.0;
        WorkPeriodRemote currentwpremote = null;
        int j = 0;
        Date currworkDate = MXFormat.getDateOnly(InworkDate);
        SqlFormat currentsqf = new SqlFormat(getUserInfo(),
                "calnum = :1 and workdate = :2 and orgid = :3");
        currentsqf.setObject(1, "WORKPERIOD", "CALNUM", getString("CALNUM"));
        currentsqf.setDate(2, currworkDate);
        currentsqf.setObject(3, "WORKPERIOD", "ORGID", getString("ORGID"));
        WorkPeriodSetRemote currentwpset = (WorkPeriodSetRemote) getMboSet(
                "$CURRENTWORKPERIOD", "WORKPERIOD", currentsqf.format());
        if (!currentwpset.isEmpty())
        {
            currentwpremote = (WorkPeriodRemote) currentwpset.getMbo(j);
            while (currentwpremote != null)
            {
                // Hours of every work period on the date are summed, non-work entries adding zero.
                ntotalworkhrs += currentwpremote.getDouble("WORKHOURS");
                j++;
                currentwpremote = (WorkPeriodRemote) currentwpset.getMbo(j);
            }
        }
        return ntotalworkhrs;
    }

	/**
	 * Gets the calendar's work periods on the given date; the time fields of
	 * non-work entries are made read-only.
	 * 
	 * @param InworkDate
	 * @return the work period set, or null if there are none.
	 * @throws MXException
	 *             , RemoteException
	 */

    public WorkPeriodSetRemote getWorkPeriodSet(Date InworkDate)
        throws MXException, RemoteException
    {
        String[] readOnlyAttr =
        {
            "STARTTIME", "ENDTIME", "WORKHOURS"
        };
        WorkPeriodSetRemote currentwpset = null;
        WorkPeriodRemote mbo;
        String shiftNum;
        int i;
        Date currworkDate = MXFormat.getDateOnly(InworkDate);
        SqlFormat currentsqf = new SqlFormat(getUserInfo(),
                "calnum = :1 and workdate = :2 and orgid = :3");
        currentsqf.setObject(1, "WORKPERIOD", "CALNUM", getString("CALNUM"));
        currentsqf.setDate(2, currworkDate);
        currentsqf.setObject(3, "WORKPERIOD", "ORGID", getString("ORGID"));
        currentwpset = (WorkPeriodSetRemote) getMboSet("$CURRENTWORKPERIOD",
                "WORKPERIOD", currentsqf.format());

        if (!currentwpset.isEmpty())
        {
            mbo = null;
            for (i = 0; (mbo = (WorkPeriodRemote) currentwpset.getMbo(i)) != null; i++)
            {

                shiftNum = getTranslator().toInternalStringNoException(
                        "NONWORK", mbo.getString("SHIFTNUM"), mbo);
                if (shiftNum != null
                        && (shiftNum.equalsIgnoreCase(CalendarSet.HOLIDAY)
                                || shiftNum
                                        .equalsIgnoreCase(CalendarSet.OTHER)
                                || shiftNum
                                        .equalsIgnoreCase(CalendarSet.VACATION)
                                || shiftNum
                                        .equalsIgnoreCase(CalendarSet.SICK) || shiftNum
                                .equalsIgnoreCase(CalendarSet.PERSONAL)))
                {
                    // Time and hour fields of non-work entries are read-only so their zero hours
                    // stay unchanged.
                    mbo.setFieldFlag(readOnlyAttr, MboConstants.READONLY, true);
                }
            }
            return currentwpset;
        }
        // Null, not an empty set, is returned when the date has no work periods.
        return null;

    }

    /**
     * Returns an array of Strings containing the hours and notes
     * for each day of the month of the given calendar.
     *
     */
    public String[][] getMonthsAvailableHours(com.ibm.icu.util.Calendar cal)
            throws MXException, RemoteException
    {
        int firstDay = 1;
        // Arrays are indexed by day of month minus one, so a 30 day month uses indexes 0 to 29.
        int lastDay = cal.getActualMaximum(com.ibm.icu.util.Calendar.DAY_OF_MONTH);
        Locale l = getUserInfo().getLocale();
        String calType = getUserInfo().getCaltype();

        // date must set to time zone because web client wants the date
        // to reflect time zone
        com.ibm.icu.util.Calendar calstart = CalendarUtils.getICUCalendar(
            cal.getTimeZone(), l, calType);
        com.ibm.icu.util.Calendar calfinish = CalendarUtils.getICUCalendar(
            cal.getTimeZone(), l, calType);

        // the period for this month starts on 1st and ends
        // on last day of the month given
        calstart.setTime(cal.getTime());
        calstart.set(com.ibm.icu.util.Calendar.DAY_OF_MONTH,
            firstDay);
        calfinish.setTime(cal.getTime());
        calfinish.set(com.ibm.icu.util.Calendar.DAY_OF_MONTH,
            lastDay);
        Date startDate = calstart.getTime();
        Date finishDate = calfinish.getTime();

        // getWorkPeriodSet
        SqlFormat wallsqf = new SqlFormat(getUserInfo(),
                "calnum = :1 and workdate between :2 and :3 and orgid = :4");
        wallsqf.setObject(1, "WORKPERIOD", "CALNUM", getString("CALNUM"));
        wallsqf.setDate(2, startDate);
        wallsqf.setDate(3, finishDate);
        wallsqf.setObject(4, "WORKPERIOD", "ORGID", getString("ORGID"));
        WorkPeriodSetRemote wallWps = (WorkPeriodSetRemote) getMboSet(
                "$WORKPERIOD", "workperiod", wallsqf.format());

        wallWps.setOrderBy("workdate asc");

        double[] hrs = new double[lastDay];
        // 2D String Array stores hours and notes for each day
        String[][] calHoursNotes = new String[lastDay][2];
        int[] activeDay = new int[lastDay];

        for (MboRemote mbo = null; (mbo = wallWps.moveNext()) != null;)
        {
            Date workdate = mbo.getDate("WORKDATE");

            // for d.o.m. we need a copy of a calendar that is based on same
            // calendar type.
            com.ibm.icu.util.Calendar workcal = CalendarUtils.getICUCalendar(
                cal.getTimeZone(), l, calType);
            workcal.setTimeInMillis(workdate.getTime());
            int dayofmonth = workcal.get(com.ibm.icu.util.Calendar
                    .DAY_OF_MONTH);

            // if hours are 0 and there is a shift num, then we get the string,
            // which implies it is a not worktime and not just a reg shift
            double workhours = mbo.getDouble("WORKHOURS");
            String nonWorkTimes = getTranslator().toInternalStringNoException(
                "NONWORK", mbo.getString("SHIFTNUM"), this);
            // A day with a non-work entry and zero hours shows zero hours and that entry's notes;
            // work hours recorded for the day are not added to it afterwards.
            if (nonWorkTimes != null && !nonWorkTimes.equals("")
                    && workhours == 0.0)
            {
                activeDay[dayofmonth - firstDay] = 1;
                hrs[dayofmonth - firstDay] = 0.0;
                calHoursNotes[dayofmonth - firstDay][1] = mbo
                        .getString("NOTES");
            }

            // avoid overwriting non-worktime hours
            if (activeDay[dayofmonth - firstDay] != 1)
            {
                hrs[dayofmonth - firstDay] += workhours;
                activeDay[dayofmonth - firstDay] = 2;
            }
        }

        // reset the iterator and advance it forward according to
        // activeDay[] values
        wallWps.moveFirst();
        for (int i = 0; i < hrs.length; i++)
        {
            // logical mixture of 1's and 2's
            if (activeDay[i] > 0)
            {
                calHoursNotes[i][0] = MXFormat.doubleToDuration(hrs[i], l);
            }

            // advance the iterator only if a work shift is associated with day
            if (activeDay[i] == 2)
                wallWps.moveNext();
        }

        // The set is released once the month's values have been copied out.
        wallWps.cleanup();

        return calHoursNotes;
    }

    public void add() throws MXException, RemoteException
    {
        super.add();
        String startDateDefault = getMboServer().getMaxVar().getString(
            "STARTDATE", getOrgSiteForMaxvar("STARTDATE"));
        // An empty default leaves the date empty rather than parsing it.
        if (startDateDefault != null && !startDateDefault.equals(""))
        {
            // The default date text is parsed in the server's default locale, not the user's.
            setValue("startDate", MXFormat.stringToDate(startDateDefault, Locale
                    .getDefault()), 11L);
        }
        else
        {
            setValue("startDate", startDateDefault,
                11L);
        }
        String endDateDefault = getMboServer().getMaxVar().getString("ENDDATE",
            getOrgSiteForMaxvar("ENDDATE"));
        if (endDateDefault != null && !endDateDefault.equals(""))
        {
            setValue("endDate", MXFormat.stringToDate(endDateDefault, Locale
                    .getDefault()), 11L);
        }
        else
        {
            setValue("endDate", endDateDefault, 11L);
        }

    }

}
