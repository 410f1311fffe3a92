/*
 * Remote interface through which callers read an analysis axis's object, attribute and description
 * attribute names.
 */
package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface BudgetAnalysisAxisRemote extends MboRemote
{
	public String getObjectName() throws RemoteException, MXException;

	public String getAttributeName() throws RemoteException, MXException;

	public String getDescriptionAttributeName() throws RemoteException, MXException;
}
