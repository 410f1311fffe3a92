/*
 * Remote interface of calendar records, which WorkPeriod.add checks its owner against.
 */
package psdi.app.calendar;

import psdi.mbo.MboRemote;

public interface CalendarRemote extends MboRemote
{
}
