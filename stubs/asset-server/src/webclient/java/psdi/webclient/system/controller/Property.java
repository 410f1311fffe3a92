// Stands in for the web client's property of a control descriptor: a name, a default and flags.
package psdi.webclient.system.controller;

public class Property
{
    private String name;
    private String defaultValue;
    private long flags;

    public Property(String name, String defaultValue, long flags)
    {
        this.name = name;
        this.defaultValue = defaultValue;
        this.flags = flags;
    }

    public String getName()
    {
        return name;
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }

    public boolean getFlag(long flag)
    {
        return (flags & flag) == flag;
    }
}
