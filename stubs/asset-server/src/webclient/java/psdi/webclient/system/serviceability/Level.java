// Stands in for the web client's serviceability log levels.
package psdi.webclient.system.serviceability;

public enum Level
{
    INFO, WARNING, ERROR
}
