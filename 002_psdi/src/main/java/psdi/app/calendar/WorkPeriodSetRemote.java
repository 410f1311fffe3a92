/*
 * Remote interface of WorkPeriodSet, adding no methods to the set.
 */
package psdi.app.calendar;

import psdi.mbo.MboSetRemote;

public interface WorkPeriodSetRemote extends MboSetRemote
{
}
