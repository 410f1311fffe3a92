/*
 * Represents one node of the viewer's work order tree, which finds its own children by scanning
 * its set. A node is top when PARENT is null, and a child is any node whose PARENT the set
 * resolves to this very node.
 */
package psdi.app.bim.viewer.virtual;

import java.rmi.RemoteException;
import java.util.LinkedList;
import java.util.List;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A node of the work order tree; PARENT holds the id of the parent node.
 */
public class BIMWorkOrderTree extends Mbo implements MboRemote
{

	public BIMWorkOrderTree(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	public boolean isTop() throws MXException, RemoteException
	{
		return isNull("PARENT");
	}

	public List<BIMWorkOrderTree> getChildren() throws MXException, RemoteException
	{
		BIMWorkOrderTreeSet set = (BIMWorkOrderTreeSet) getThisMboSet();
		List<BIMWorkOrderTree> children = new LinkedList<BIMWorkOrderTree>();
		BIMWorkOrderTree node;
		for (int i = 0; (node = (BIMWorkOrderTree) set.getMbo(i)) != null; i++)
		{
			// The test is by identity, so a node counts only when lookupMember returns this exact
			// object, and a PARENT that matches no member is skipped.
			if (!node.isTop() && set.lookupMember(node.getString("PARENT")) == this)
				children.add(node);
		}
		return children;
	}
}
