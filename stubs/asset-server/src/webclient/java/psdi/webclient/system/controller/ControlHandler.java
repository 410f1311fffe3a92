// Stands in for the web client's control as older beans see it: its properties by name.
package psdi.webclient.system.controller;

public interface ControlHandler
{
    public Properties getProperties();

    public interface Properties
    {
        public String getString(String name);
    }
}
