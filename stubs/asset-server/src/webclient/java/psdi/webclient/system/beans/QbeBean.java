// Stands in for the web client's data bean of a query-by-example form.
package psdi.webclient.system.beans;

public class QbeBean extends DataBean
{
}
