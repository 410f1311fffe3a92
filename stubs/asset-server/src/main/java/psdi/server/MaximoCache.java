// Stands in for the asset server's interface of a named server cache.
package psdi.server;

import psdi.util.MXException;

public interface MaximoCache
{
	public String getName();

	public void init() throws MXException;
}
