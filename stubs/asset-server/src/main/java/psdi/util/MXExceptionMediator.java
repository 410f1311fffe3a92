// Stands in for the asset server's helper that finds the MXException behind another exception.
package psdi.util;

public class MXExceptionMediator
{
	public static MXException toMXException(Throwable t)
	{
		for (Throwable c = t; c != null; c = c.getCause())
		{
			if (c instanceof MXException)
				return (MXException) c;
		}
		return null;
	}
}
