// Stands in for the asset server's interface of the fixed loggers that a service uses.
package psdi.util.logging;

public interface FixedLoggers
{
}
