// Stands in for the asset server's remote interface of the lines of a material request.
package psdi.app.mr;

import psdi.mbo.MboSetRemote;

public interface MRLineSetRemote extends MboSetRemote
{
}
