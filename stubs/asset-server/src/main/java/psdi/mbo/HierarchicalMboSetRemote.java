// Stands in for the asset server's remote interface of a set that a tree control browses.
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

public interface HierarchicalMboSetRemote extends MboSetRemote
{
	public MboValueData[][] getTop(String[] attrs, int maxRows) throws MXException, RemoteException;

	public MboValueData[][] getChildren(String object, String key, String[] attrs, int maxRows) throws MXException, RemoteException;

	public MboValueData[] getParent(String object, String key, String[] attrs) throws MXException, RemoteException;

	public MboValueData[][] getSiblings(String object, String key, String[] attrs, int maxRows) throws MXException, RemoteException;

	public MboValueData[][] getPathToTop(String object, String key, String[] attrs, int maxRows) throws MXException, RemoteException;
}
