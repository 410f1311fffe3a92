// Stands in for the asset server's remote interface of a labor record.
package psdi.app.labor;

import psdi.mbo.MboRemote;

public interface LaborRemote extends MboRemote
{
}
