// Stands in for the asset server's remote interface of a work order of class RELEASE.
package psdi.app.workorder;

public interface WOReleaseRemote extends WORemote
{
}
