package psdi.app.bim.viewer.virtual;

import psdi.mbo.HierarchicalMboSetRemote;
import psdi.mbo.NonPersistentMboSetRemote;

/**
 * The work order tree of the model viewer: a non-persistent set of nodes with hierarchy queries.
 */
public interface BIMWorkOrderTreeSetRemote extends NonPersistentMboSetRemote, HierarchicalMboSetRemote
{
}
