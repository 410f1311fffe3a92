// Stands in for the asset server's factory of named loggers.
package psdi.util.logging;

import org.apache.log4j.Logger;

public class MXLoggerFactory
{
	public static MXLogger getLogger(String name)
	{
		return new MXLogger(Logger.getLogger(name));
	}
}
