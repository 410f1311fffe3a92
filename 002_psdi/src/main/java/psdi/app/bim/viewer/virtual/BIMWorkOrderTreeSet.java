/*
 * Keeps in-memory work order tree records and answers hierarchy queries over them. Each record
 * made by getMboInstance gets the next counter value written to BIMWOTREEID and is indexed under
 * it in a shared table. getParent, getSiblings, getPathToTop and getTop walk that table through
 * each record's PARENT string, which lookupMember turns back into a key. getValuesForSet builds
 * every result, capped at maxRows. setup empties both the set and the table and then adds one
 * blank record.
 */
package psdi.app.bim.viewer.virtual;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import psdi.mbo.HierarchicalMboSetRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboValueData;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;

/**
 * @see BIMWorkOrderTreeSetRemote
 *  
 */
public class BIMWorkOrderTreeSet extends NonPersistentMboSet implements BIMWorkOrderTreeSetRemote, psdi.mbo.HierarchicalMboSetRemote
{
	/**
	 * Index of every record made by getMboInstance, keyed by its BIMWOTREEID value; all key
	 * lookups go through this table rather than through the set's record list.
	 */
	private Hashtable<Long, BIMWorkOrderTree> _members;
	/**
	 * Next id to hand out, starting at 1001; clear and setup never reset it, so ids keep rising
	 * for the life of the set.
	 */
	private long _uidCounter = 1001L;

	/**
	 * @see BIMWorkOrderTreeSetRemote
	 * @param ms
	 * @throws MXException
	 * @throws RemoteException
	 */
	public BIMWorkOrderTreeSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
		_members = new Hashtable<Long, BIMWorkOrderTree>();
	}

	boolean isMember(String id)
	{
		// Unlike lookupMember, nothing checks for a null or empty id before the conversion.
		BIMWorkOrderTree woTree = _members.get(convertToLong(id));
		if (woTree == null)
			return false;
		return true;
	}

	BIMWorkOrderTree lookupMember(String id)
	{
		// Null or empty keys return null here, so convertToLong never receives them from this
		// path.
		if (id == null || id.length() == 0)
			return null;
		return _members.get(convertToLong(id));
	}

	public void clear() throws MXException, RemoteException
	{
		super.clear();
		_members = new Hashtable<Long, BIMWorkOrderTree>();
	}

	/**
	 * see getMboInstance
	 * 
	 * @param ms
	 * @return Mbo
	 * @exception MXException
	 * @exception RemoteException
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		BIMWorkOrderTree woTree = new BIMWorkOrderTree(ms);

		synchronized (this)
		{
			// Handing out the id and inserting into the table happen under one lock, so two
			// records cannot take the same id or be left out of the table.
			long uid = _uidCounter++;
			woTree.setValue("BIMWOTREEID", uid);
			_members.put(new Long(uid), woTree);
		}

		return woTree;
	}

	public MboValueData[][] getChildren(String object, String key, String[] attrs, int maxRows) throws MXException,
			RemoteException
	{
		BIMWorkOrderTree woTree = lookupMember(key);
		if (woTree == null)
			return null;

		return getValuesForSet(woTree.getChildren(), attrs, maxRows);
	}

	public MboValueData[] getParent(String object, String key, String[] attrs) throws MXException, RemoteException
	{
		BIMWorkOrderTree woTree = lookupMember(key);
		if (woTree == null)
			return null;
		// The parent link is stored as a string id; if it resolves to no member, the result is
		// null.
		key = woTree.getString("PARENT");
		BIMWorkOrderTree woTreeParent = lookupMember(key);
		if (woTreeParent == null)
			return null;

		return woTreeParent.getMboValueData(attrs);
	}

	public MboValueData[][] getSiblings(String object, String key, String[] attrs, int maxRows) throws MXException,
			RemoteException
	{
		BIMWorkOrderTree woTree = lookupMember(key);
		if (woTree == null)
			return null;

		List<BIMWorkOrderTree> siblings = new LinkedList<BIMWorkOrderTree>();

		// A non-top record's siblings are the parent's other children; a top record's siblings are
		// every other top record in the table, in Hashtable enumeration order.
		if (!woTree.isTop())
		{
			key = woTree.getString("PARENT");
			BIMWorkOrderTree woTreeParent = lookupMember(key);
			if (woTreeParent == null)
				return null;

			// siblings are the parent's other children
			List<BIMWorkOrderTree> children = woTreeParent.getChildren();
			Iterator<BIMWorkOrderTree> itr = children.iterator();

			for (BIMWorkOrderTree woTreeSib; itr.hasNext();)
			{
				woTreeSib = itr.next();
				if (woTreeSib != woTree)
					siblings.add(woTreeSib);
			}

		}
		else
		{
			Enumeration<BIMWorkOrderTree> elements = _members.elements();
			for (BIMWorkOrderTree woTreeSib; elements.hasMoreElements();)
			{
				woTreeSib = elements.nextElement();
				if (woTree != woTreeSib && woTreeSib.isTop())
					siblings.add(woTreeSib);
			}
		}

		return getValuesForSet(siblings, attrs, maxRows);
	}

	public MboValueData[][] getTop(String[] attrs, int maxRows) throws MXException, RemoteException
	{
		List<BIMWorkOrderTree> top = new LinkedList<BIMWorkOrderTree>();

		Enumeration<BIMWorkOrderTree> elements = _members.elements();
		for (BIMWorkOrderTree woTree; elements.hasMoreElements();)
		{
			woTree = elements.nextElement();
			if (woTree.isTop())
				top.add(woTree);
		}
		return getValuesForSet(top, attrs, maxRows);
	}

  public MboValueData[] getHierarchy(String object, String key) throws MXException, RemoteException{
    return null;
  }
  
  public void setHierarchy(String object, String key, String hierarchy) throws MXException, RemoteException{
  }
  
	public MboValueData[][] getPathToTop(String object, String key, String[] attrs, int maxRows) throws MXException,
			RemoteException
	{
		BIMWorkOrderTree woTree = null;
		List<BIMWorkOrderTree> path = new LinkedList<BIMWorkOrderTree>();

		// Climbs PARENT links and adds each record, so the list runs from the given record up to
		// the highest one found; e.g. 1003 → 1002 → 1001, where 1001 has an empty PARENT, gives
		// [1003, 1002, 1001].
		for (woTree = lookupMember(key); woTree != null;)
		{
			path.add(woTree);
			key = woTree.getString("PARENT");
			woTree = lookupMember(key);
		}

		return getValuesForSet(path, attrs, maxRows);
	}

	public int count() throws MXException, RemoteException
	{

		// Counts only the records already held in mboVec; no query is run.
		if (mboVec == null)
			return 0;

		return mboVec.size();
	}

	public boolean toBeSaved() throws RemoteException
	{
		return false;
	}

	public void setMboSetInfo(MboSetInfo ms) throws RemoteException
	{
		super.setMboSetInfo(ms);
	}

	int getDBColumnCount()
	{
		return getMboSetInfo().getMboValueCount();
	}

	public MboRemote setup() throws MXException, RemoteException
	{
		// Removes the front record until getMbo(0) finds none, then empties the index so that
		// removed records can no longer be found by key.
		while (getMbo(0) != null)
		{
			remove(0);
		}
		_members.clear();
		// start over with a single blank record
		return add();
	}

	public void execute() throws MXException, RemoteException
	{
	}

	public void execute(MboRemote mbo) throws MXException, RemoteException
	{
	}

	public MboRemote getMboForUniqueId(long uid) throws MXException, RemoteException
	{
		return _members.get(new Long(uid));
	}
	
	private MboValueData[][] getValuesForSet(List<BIMWorkOrderTree> list, String[] attrs, int maxRows)
			throws RemoteException, MXException
	{
		// An empty list gives null, not an empty array, so callers get null both when the key is
		// unknown and when there is nothing to return.
		if (list.isEmpty())
			return null;

		int size = list.size();
		// Output length is the smaller of the list size and maxRows; e.g. 5 siblings with maxRows
		// 3 gives the first 3 in list order.
		if (size > maxRows)
			size = maxRows;
		MboValueData[][] mboData = new MboValueData[size][];

		Iterator<BIMWorkOrderTree> itr = list.iterator();
		int count = 0;
		for (BIMWorkOrderTree woTree; itr.hasNext() && count < size; count++)
		{
			woTree = itr.next();
			mboData[count] = woTree.getMboValueData(attrs);
		}

		return mboData;
	}

	private Long convertToLong(String val)
	{
		// Only digit characters are kept, so "#1002 " becomes 1002. A string with no digits makes
		// Long.parseLong throw NumberFormatException.
		val = val.trim();
		StringBuffer buf = new StringBuffer();

		for (int i = 0; val != null && i < val.length(); i++)
			if (Character.isDigit(val.charAt(i)))
				buf.append(val.charAt(i));

		return new Long(Long.parseLong(buf.toString()));
	}

    public MboValueData[][] getAllHierarchies(String object, String key, String[] attrs, int maxRows) throws MXException, RemoteException{
     return null;
    }
    
    public MboValueData getUniqueIDValue(String object, String[] attributes, String[] values) throws MXException, RemoteException {
    	return null;
   }
}
