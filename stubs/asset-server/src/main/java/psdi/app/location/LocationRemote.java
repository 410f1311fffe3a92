// Stands in for the asset server's location record interface.
package psdi.app.location;

import psdi.mbo.MboRemote;

public interface LocationRemote extends MboRemote
{
}
