// Stands in for the asset server's location system record interface.
package psdi.app.location;

import psdi.mbo.MboRemote;

public interface LocSystemRemote extends MboRemote
{
}
