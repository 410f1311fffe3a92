// Stands in for the asset server's remote interface of a set of persons.
package psdi.app.person;

import psdi.mbo.MboSetRemote;

public interface PersonSetRemote extends MboSetRemote
{
}
