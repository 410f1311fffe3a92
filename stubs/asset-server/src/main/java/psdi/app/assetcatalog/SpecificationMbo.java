// Stands in for the asset server's specification record: an attribute value of a classified record.
package psdi.app.assetcatalog;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class SpecificationMbo extends Mbo
{
	public SpecificationMbo(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	// Copies the attribute of the classification's specification into this record.
	public void addDetailInfor(MboRemote mbo, MboRemote classspec) throws MXException, RemoteException
	{
		setValue("assetattrid", classspec.getString("assetattrid"), 11L);
		if (classspec.getThisMboSet().getMboSetInfo().getAttribute("classspecid") != null)
			setValue("classspecid", classspec.getLong("classspecid"), 11L);
	}

	// The record that this specification describes: the owner when it is that record, else the
	// record that REFOBJECTNAME and REFOBJECTID name.
	public MboRemote getCorrectOwner() throws MXException, RemoteException
	{
		if (isNull("refobjectname"))
			return null;
		MboRemote owner = getOwner();
		if (owner != null && owner.getName().equalsIgnoreCase(getString("refobjectname")) && owner.getUniqueIDValue() == getLong("refobjectid"))
			return owner;
		String objectName = getString("refobjectname");
		String uid = getMboServer().getMXServer().getMboSetInfo(objectName).getUniqueIDName();
		return getMboSet("$REFOBJECT", objectName, uid + " = :refobjectid").getMbo(0);
	}

	public MboRemote getClassSpecUseWith() throws MXException, RemoteException
	{
		return getMboSet("$CLASSSPECUSEWITH", "CLASSSPECUSEWITH", "classspecid = :classspecid and objectname = :refobjectname").getMbo(0);
	}

	// The data type of the specification's attribute.
	public String getDataType() throws MXException, RemoteException
	{
		MboRemote attr = getMboSet("$ASSETATTRIBUTE", "ASSETATTRIBUTE", "assetattrid = :assetattrid").getMbo(0);
		return attr == null ? "" : attr.getString("datatype");
	}

	// The specification's value as text, or null when it has none.
	public String generateDesc() throws MXException, RemoteException
	{
		if (!isNull("alnvalue"))
			return getString("alnvalue");
		if (!isNull("numvalue"))
			return getString("numvalue");
		if (!isNull("tablevalue"))
			return getString("tablevalue");
		return null;
	}
}
