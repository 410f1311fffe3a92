// Stands in for the asset server's remote interface of a work manager's assignment.
package psdi.app.workorder;

import psdi.mbo.MboRemote;

public interface WMAssignmentRemote extends MboRemote
{
}
