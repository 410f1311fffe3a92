// Stands in for the asset server's remote interface of the work manager's work list.
package psdi.app.workorder;

import java.rmi.RemoteException;

import com.ibm.tivoli.maximo.amcrew.app.AMCrewSetRemote;

import psdi.app.labor.LaborCraftRateSetRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface WMAssignmentSetRemote extends MboSetRemote
{
	public MboSetRemote assignLabor(LaborCraftRateSetRemote laborSet, String day) throws MXException, RemoteException;

	public void assignLaborManyToMany(LaborCraftRateSetRemote laborSet, String day, boolean save) throws MXException, RemoteException;

	public MboSetRemote assignCrew(AMCrewSetRemote crewSet, String day) throws MXException, RemoteException;

	public void assignCrewManyToMany(AMCrewSetRemote crewSet, String day) throws MXException, RemoteException;

	public boolean isShowPage() throws RemoteException;

	public void setAssignLaborSet(AssignmentSetRemote assignSet) throws RemoteException;

	public void setAssignCrewSet(AssignmentSetRemote assignSet) throws RemoteException;

	public void checkAssignSet(String action) throws MXException, RemoteException;

	public boolean getDisplayDialog() throws RemoteException;

	public MboSetRemote getAssignSet() throws MXException, RemoteException;
}
