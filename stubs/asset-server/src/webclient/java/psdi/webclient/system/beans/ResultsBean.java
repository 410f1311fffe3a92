// Stands in for the web client's data bean of an application's list tab (results_showlist).
package psdi.webclient.system.beans;

public class ResultsBean extends DataBean
{
}
