// Stands in for the asset server's remote interface of a record.
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Vector;

import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * Unlike the real interface, which extends java.rmi.Remote, this one extends nothing.
 */
public interface MboRemote
{
	public String getName() throws RemoteException;

	public String getString(String attributeName) throws MXException, RemoteException;

	public int getInt(String attributeName) throws MXException, RemoteException;

	public long getLong(String attributeName) throws MXException, RemoteException;

	public float getFloat(String attributeName) throws MXException, RemoteException;

	public double getDouble(String attributeName) throws MXException, RemoteException;

	public boolean getBoolean(String attributeName) throws MXException, RemoteException;

	public Date getDate(String attributeName) throws MXException, RemoteException;

	public boolean isNull(String attributeName) throws MXException, RemoteException;

	public void setValue(String attributeName, String value) throws MXException, RemoteException;

	public void setValue(String attributeName, String value, long accessModifier) throws MXException, RemoteException;

	public void setValue(String attributeName, long value) throws MXException, RemoteException;

	public void setValue(String attributeName, long value, long accessModifier) throws MXException, RemoteException;

	public void setValue(String attributeName, double value) throws MXException, RemoteException;

	public void setValue(String attributeName, double value, long accessModifier) throws MXException, RemoteException;

	public void setValue(String attributeName, boolean value) throws MXException, RemoteException;

	public void setValue(String attributeName, boolean value, long accessModifier) throws MXException, RemoteException;

	public void setValue(String attributeName, Date value) throws MXException, RemoteException;

	public void setValue(String attributeName, Date value, long accessModifier) throws MXException, RemoteException;

	public void setValueNull(String attributeName) throws MXException, RemoteException;

	public void setValueNull(String attributeName, long accessModifier) throws MXException, RemoteException;

	public void setFlag(long flag, boolean state) throws RemoteException;

	public boolean isFlagSet(long flag) throws RemoteException;

	public void setFieldFlag(String attributeName, long flag, boolean state) throws MXException, RemoteException;

	public void setFieldFlag(String[] attributeNames, long flag, boolean state) throws MXException, RemoteException;

	public MboRemote getOwner() throws RemoteException;

	public MboSetRemote getThisMboSet() throws RemoteException;

	public MboSetRemote getMboSet(String relationshipName) throws MXException, RemoteException;

	public MboSetRemote getMboSet(String name, String objectName, String where) throws MXException, RemoteException;

	public MboSetRemote getList(String attributeName) throws MXException, RemoteException;

	public boolean isBasedOn(String objectName) throws RemoteException;

	public Vector<MboRemote> getMboDataSet(String path) throws MXException, RemoteException;

	public Object[] getCommLogOwnerNameAndUniqueId() throws MXException, RemoteException;

	public MXTransaction getMXTransaction() throws RemoteException;

	public String getUniqueIDName() throws MXException, RemoteException;

	public long getUniqueIDValue() throws MXException, RemoteException;

	public UserInfo getUserInfo() throws RemoteException;

	public boolean toBeAdded() throws RemoteException;

	public boolean toBeDeleted() throws RemoteException;

	public boolean toBeSaved() throws RemoteException;

	public void setModified(boolean modified) throws RemoteException;

	public void delete() throws MXException, RemoteException;

	public void delete(long accessModifier) throws MXException, RemoteException;

	public MboRemote copy() throws MXException, RemoteException;

	public MboRemote copy(MboSetRemote target) throws MXException, RemoteException;

	public MboRemote duplicate() throws MXException, RemoteException;

	public void select() throws RemoteException;

	public void unselect() throws RemoteException;

	public boolean isSelected() throws RemoteException;

	public boolean isNew() throws RemoteException;

	public boolean isZombie() throws RemoteException;

	public MboValueInfo getMboValueInfoStatic(String attributeName) throws RemoteException;

	public String getOrgSiteForMaxvar(String varName) throws MXException, RemoteException;

	public boolean isMboLockedByMe() throws MXException, RemoteException;

	public void lock(boolean refresh) throws MXException, RemoteException;
}
