// Stands in for the asset server's remote interface of a work order of class CHANGE.
package psdi.app.workorder;

public interface WOChangeRemote extends WORemote
{
}
