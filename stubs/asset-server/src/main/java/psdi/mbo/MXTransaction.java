// Stands in for the asset server's transaction: the sets that are saved together.
package psdi.mbo;

import java.util.ArrayList;
import java.util.List;

/**
 * Only collects sets, unlike the asset server's transaction, which saves and commits them.
 */
public class MXTransaction
{
	private List<MboSetRemote> sets = new ArrayList<>();

	public void add(MboSetRemote set)
	{
		if (!sets.contains(set))
			sets.add(set);
	}

	public void remove(MboSetRemote set)
	{
		sets.remove(set);
	}
}
