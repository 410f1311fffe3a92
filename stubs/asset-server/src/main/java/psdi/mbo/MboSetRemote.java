// Stands in for the asset server's remote interface of a set of records.
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Vector;

import psdi.security.ProfileRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

public interface MboSetRemote
{
	public String getName() throws RemoteException;

	public MboSetInfo getMboSetInfo() throws RemoteException;

	public UserInfo getUserInfo() throws RemoteException;

	public ProfileRemote getProfile() throws RemoteException;

	public void setValue(String attributeName, String value) throws MXException, RemoteException;

	public void setValue(String attributeName, double value, long accessModifier) throws MXException, RemoteException;

	public MboRemote getOwner() throws RemoteException;

	public void setOwner(MboRemote owner) throws MXException, RemoteException;

	public void setWhere(String where) throws MXException, RemoteException;

	public String getWhere() throws MXException, RemoteException;

	public void setOrderBy(String orderBy) throws MXException, RemoteException;

	public void setQbe(String attributeName, String value) throws MXException, RemoteException;

	public void resetQbe() throws MXException, RemoteException;

	public void reset() throws MXException, RemoteException;

	public MboRemote getMbo() throws MXException, RemoteException;

	public MboRemote getMbo(int index) throws MXException, RemoteException;

	public MboRemote getMboForUniqueId(long id) throws MXException, RemoteException;

	public MboRemote moveFirst() throws MXException, RemoteException;

	public MboRemote moveNext() throws MXException, RemoteException;

	public int count() throws MXException, RemoteException;

	public boolean isEmpty() throws MXException, RemoteException;

	public MboRemote add() throws MXException, RemoteException;

	public void setValue(String attributeName, String value, long accessModifier) throws MXException, RemoteException;

	public void setValue(String attributeName, long value, long accessModifier) throws MXException, RemoteException;

	public void setValue(String attributeName, Date value, long accessModifier) throws MXException, RemoteException;

	public double max(String attributeName) throws MXException, RemoteException;

	public void copy(MboSetRemote target) throws MXException, RemoteException;

	public void remove(MboRemote mbo) throws MXException, RemoteException;

	public void remove(int index) throws MXException, RemoteException;

	public void addWarning(MXException warning) throws RemoteException;

	public void rollback() throws MXException, RemoteException;

	public MboRemote moveTo(int index) throws MXException, RemoteException;

	public void cleanup() throws MXException, RemoteException;

	public String getApp() throws RemoteException;

	public void setApp(String app) throws RemoteException;

	public void setFlag(long flag, boolean state) throws RemoteException;

	public String getCompleteWhere() throws MXException, RemoteException;

	public String getRelationship() throws MXException, RemoteException;

	public boolean notExist() throws MXException, RemoteException;

	public void undeleteAll() throws MXException, RemoteException;

	public void deleteAll() throws MXException, RemoteException;

	public void deleteAll(long accessModifier) throws MXException, RemoteException;

	public void save() throws MXException, RemoteException;

	public Vector<MboRemote> getSelection() throws MXException, RemoteException;

	public void close() throws MXException, RemoteException;

	public int getSize() throws MXException, RemoteException;

	public MboRemote add(long accessModifier) throws MXException, RemoteException;

	public MboRemote addAtEnd() throws MXException, RemoteException;

	public void clear() throws MXException, RemoteException;

	public String[] getKeyAttributes() throws MXException, RemoteException;

	public MXTransaction getMXTransaction() throws RemoteException;

	public void setMXTransaction(MXTransaction txn) throws RemoteException;
	public MaxMessage getMaxMessage(String group, String key) throws MXException, RemoteException;

	public MXException[] getWarnings() throws RemoteException;
}
