// Stands in for the asset server's remote interface of a labor's craft rate.
package psdi.app.labor;

import psdi.mbo.MboRemote;

public interface LaborCraftRateRemote extends MboRemote
{
}
