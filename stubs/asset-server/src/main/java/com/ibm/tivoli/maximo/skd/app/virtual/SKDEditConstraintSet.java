// Stands in for the scheduler's in-memory set of the constraints that its dialog edits (SKDEDITCONSTRAINT).
package com.ibm.tivoli.maximo.skd.app.virtual;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;

public class SKDEditConstraintSet extends NonPersistentMboSet
{
	public SKDEditConstraintSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	// One row for each map of values; the rows then count as unchanged until the user edits them.
	@SuppressWarnings("rawtypes")
	public void preSetValues(List<Hashtable> rows) throws MXException, RemoteException
	{
		for (Hashtable values : rows)
		{
			MboRemote m = add();
			for (Object o : values.entrySet())
			{
				Map.Entry e = (Map.Entry) o;
				m.setValue((String) e.getKey(), e.getValue().toString(), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
			}
		}
		save();
	}
}
