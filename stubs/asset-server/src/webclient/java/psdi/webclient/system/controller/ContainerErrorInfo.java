// Stands in for the web client's description of a container error icon: type, tooltip and event.
package psdi.webclient.system.controller;

public class ContainerErrorInfo
{
    private String type;
    private String tooltip;

    public ContainerErrorInfo(String type, String tooltip)
    {
        this.type = type;
        this.tooltip = tooltip;
    }

    public String getType()
    {
        return type;
    }

    public String getTooltip()
    {
        return tooltip;
    }

    public String getImageEvent()
    {
        return "show" + type;
    }
}
