// Stands in for the asset server's remote interface of the dispatch options of assignments.
package psdi.app.workorder.virtual;

import psdi.mbo.MboSetRemote;

public interface DispatchAssignSetRemote extends MboSetRemote
{
}
