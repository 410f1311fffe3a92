// Stands in for the asset server's field class whose value must be one of a domain's values (alndomain).
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

public class ALNDomain extends MAXTableDomain
{
	private String domainId;

	public ALNDomain(MboValue mbv)
	{
		super(mbv);
	}

	public void setDomainId(String domainId)
	{
		this.domainId = domainId;
	}

	// Points the relationship and the list at the values of the domain.
	public void chooseActualDomainValues() throws MXException, RemoteException
	{
		SqlFormat sqf = new SqlFormat("domainid=:1");
		sqf.setObject(1, "ALNDOMAIN", "DOMAINID", domainId);
		setRelationship("ALNDOMAIN", sqf.format() + " and value=:" + getMboValue().getAttributeName());
		setListCriteria(sqf.format());
	}

	public void validate() throws MXException, RemoteException
	{
		chooseActualDomainValues();
		super.validate();
	}

	public MboSetRemote getList() throws MXException, RemoteException
	{
		chooseActualDomainValues();
		return super.getList();
	}

	// The domain values that equal the value, or that contain it when not exact.
	public MboSetRemote smartFill(String value, boolean exact) throws MXException, RemoteException
	{
		MboSetRemote list = getList();
		list.setQbe("value", exact ? "=" + value : value);
		return list;
	}
}
