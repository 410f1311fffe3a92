/*
 * Remote interface implemented by Shift records, declaring no methods of its own.
 */
package psdi.app.calendar;

import psdi.mbo.MboRemote;

public interface ShiftRemote extends MboRemote
{
}
