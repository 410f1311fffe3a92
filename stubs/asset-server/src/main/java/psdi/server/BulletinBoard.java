// Stands in for the asset server's bulletin board: the messages that running jobs post.
package psdi.server;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BulletinBoard
{
	private Set<String> posted = ConcurrentHashMap.newKeySet();

	public boolean isPosted(String message)
	{
		return posted.contains(message);
	}

	public void post(String message)
	{
		posted.add(message);
	}

	public void remove(String message)
	{
		posted.remove(message);
	}
}
