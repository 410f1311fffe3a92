// Stands in for the asset server's field class whose value must exist in another object.
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class MAXTableDomain extends MboValueAdapter
{
	private String objectName;
	private String relationWhere;
	private String listCriteria;
	private String listOrderBy;
	private String[] targetAttrs;
	private String[] sourceAttrs;
	private String errorGroup;
	private String errorKey;

	public MAXTableDomain(MboValue mbv)
	{
		super(mbv);
	}

	public void setRelationship(String objectName, String where)
	{
		this.objectName = objectName;
		this.relationWhere = where;
	}

	public String getRelationship()
	{
		return relationWhere;
	}

	public void setListCriteria(String criteria)
	{
		listCriteria = criteria;
	}

	public String getListCriteria()
	{
		return listCriteria;
	}

	public void setListOrderBy(String orderBy)
	{
		listOrderBy = orderBy;
	}

	// targetAttrs are this record's attributes, sourceAttrs those of the domain object, pair by
	// pair.
	public void setLookupKeyMapInOrder(String[] targetAttrs, String[] sourceAttrs)
	{
		this.targetAttrs = targetAttrs;
		this.sourceAttrs = sourceAttrs;
	}

	public void setErrorMessage(String group, String key)
	{
		errorGroup = group;
		errorKey = key;
	}

	// The value must match a row of the domain object through the relationship.
	public void validate() throws MXException, RemoteException
	{
		super.validate();
		if (objectName == null || getMboValue().isNull())
			return;
		if (getMboSet().isEmpty())
		{
			Object[] params = { getMboValue().getString(), getMboValue().getColumnTitle() };
			if (errorGroup == null)
				throw new MXApplicationException("system", "notvalid", params);
			throw new MXApplicationException(errorGroup, errorKey, params);
		}
	}

	// The rows of the domain object that match the value through the relationship.
	public MboSetRemote getMboSet() throws MXException, RemoteException
	{
		Mbo mbo = getMboValue().getMbo();
		MboSetRemote set = mbo.getMboServer().getMboSet(objectName, mbo.getUserInfo());
		set.setWhere(new SqlFormat(mbo, relationWhere).format());
		return set;
	}

	// Opens the domain object with the list criteria and order, bound from this record.
	public MboSetRemote getList() throws MXException, RemoteException
	{
		Mbo mbo = getMboValue().getMbo();
		MboSetRemote set = mbo.getMboServer().getMboSet(objectName, mbo.getUserInfo());
		set.setOwner(mbo);
		if (listCriteria != null)
			set.setWhere(new SqlFormat(mbo, listCriteria).format());
		if (listOrderBy != null)
			set.setOrderBy(listOrderBy);
		return set;
	}

	// Copies the chosen row of the list back into this record, in the order of the lookup key map.
	public void setValueFromLookup(MboRemote chosen) throws MXException, RemoteException
	{
		Mbo mbo = getMboValue().getMbo();
		if (targetAttrs == null)
		{
			getMboValue().setValue(chosen.getString(getMboValue().getName()));
			return;
		}
		for (int i = 0; i < targetAttrs.length; i++)
			mbo.getMboValue(targetAttrs[i]).set(((Mbo) chosen).getMboValue(sourceAttrs[i]).getObject(), 0L);
	}
}
