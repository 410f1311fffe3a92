// Stands in for the web client's data bean of a dialog whose table rows are chosen by selecting them.
package psdi.webclient.system.beans;

public class MultiselectDataBean extends DataBean
{
}
