/*
 * Remote interface of the set that holds the AssignLoc window records.
 */
package psdi.app.workorder.virtual;

import psdi.mbo.MboSetRemote;

public interface AssignLocSetRemote extends MboSetRemote
{
}
