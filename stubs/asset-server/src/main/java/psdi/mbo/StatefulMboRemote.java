// Stands in for the asset server's remote interface of a record with a status.
package psdi.mbo;

public interface StatefulMboRemote extends MboRemote
{
}
