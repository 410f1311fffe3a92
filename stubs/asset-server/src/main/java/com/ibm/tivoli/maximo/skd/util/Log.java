// Stands in for the scheduler's log: debug lines with {} placeholders, through java.util.logging.
package com.ibm.tivoli.maximo.skd.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log
{
	private static final Logger LOG = Logger.getLogger("skd");

	public static void debug(String format, Object... args)
	{
		if (!LOG.isLoggable(Level.FINE))
			return;
		StringBuilder sb = new StringBuilder();
		int a = 0;
		int from = 0;
		int at;
		while ((at = format.indexOf("{}", from)) >= 0)
		{
			sb.append(format, from, at).append(a < args.length ? args[a++] : "{}");
			from = at + 2;
		}
		LOG.fine(sb.append(format.substring(from)).toString());
	}
}
