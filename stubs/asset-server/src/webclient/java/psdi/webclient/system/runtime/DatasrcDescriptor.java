// Stands in for the web client's descriptor of a control type that can own a data source.
package psdi.webclient.system.runtime;

public class DatasrcDescriptor extends ControlDescriptor
{
}
