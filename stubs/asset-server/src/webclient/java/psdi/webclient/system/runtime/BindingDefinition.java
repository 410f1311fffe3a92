// Stands in for the web client's rule of how a control type binds to a data attribute.
package psdi.webclient.system.runtime;

public class BindingDefinition
{
    private String dataAttributeProperty;
    private String inputModeProperty;

    public BindingDefinition(String dataAttributeProperty, String inputModeProperty)
    {
        this.dataAttributeProperty = dataAttributeProperty;
        this.inputModeProperty = inputModeProperty;
    }

    public String getDataAttributeProperty()
    {
        return dataAttributeProperty;
    }

    public String getInputModeProperty()
    {
        return inputModeProperty;
    }
}
