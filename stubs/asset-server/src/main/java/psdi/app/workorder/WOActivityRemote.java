// Stands in for the asset server's remote interface of a work order of class ACTIVITY.
package psdi.app.workorder;

public interface WOActivityRemote extends WORemote
{
}
