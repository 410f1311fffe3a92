// Stands in for the asset server's logger, over log4j.
package psdi.util.logging;

import org.apache.log4j.Logger;

public class MXLogger
{
	private Logger logger;

	MXLogger(Logger logger)
	{
		this.logger = logger;
	}

	public boolean isDebugEnabled()
	{
		return logger.isDebugEnabled();
	}

	public void debug(Object message)
	{
		logger.debug(message);
	}

	public boolean isInfoEnabled()
	{
		return logger.isInfoEnabled();
	}

	public void info(Object message)
	{
		logger.info(message);
	}

	public boolean isWarnEnabled()
	{
		return logger.isEnabledFor(org.apache.log4j.Level.WARN);
	}

	public void warn(Object message)
	{
		logger.warn(message);
	}

	/**
	 * Always true here; the real logger reports whether its level lets errors through.
	 */
	public boolean isErrorEnabled()
	{
		return true;
	}

	public void error(Object message)
	{
		logger.error(message, message instanceof Throwable ? (Throwable) message : null);
	}

	public void error(Object message, Throwable t)
	{
		logger.error(message, t);
	}
}
