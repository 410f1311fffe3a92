/*
 * Remote interface of WorkPeriod records, adding no methods.
 */
package psdi.app.calendar;

import psdi.mbo.MboRemote;

public interface WorkPeriodRemote extends MboRemote
{
}
