// Stands in for the asset server's remote interface of a person group.
package psdi.app.persongroup;

import psdi.mbo.MboRemote;

public interface PersonGroupRemote extends MboRemote
{
}
