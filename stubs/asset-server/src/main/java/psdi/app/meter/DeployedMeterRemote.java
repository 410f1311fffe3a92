// Stands in for the asset server's asset or location meter record interface.
package psdi.app.meter;

import psdi.mbo.MboRemote;

public interface DeployedMeterRemote extends MboRemote
{
}
