// Stands in for the asset server's work manager's work list: assignments (ASSIGNMENT rows) given labor or a crew, then started, interrupted and finished.
package psdi.app.workorder;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import com.ibm.tivoli.maximo.amcrew.app.AMCrewSetRemote;

import psdi.app.labor.LaborCraftRateSetRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class WMAssignmentSet extends MboSet implements WMAssignmentSetRemote, AssignmentSetRemote
{
	private boolean showPage;
	private AssignmentSetRemote assignSet;

	public WMAssignmentSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new WMAssignment(ms);
	}

	private Vector<MboRemote> selectedAssignments() throws MXException, RemoteException
	{
		Vector<MboRemote> v = getSelection();
		if (v.isEmpty())
			throw new MXApplicationException("workman", "noassignselected");
		return v;
	}

	private static Vector<MboRemote> selected(MboSetRemote set, String key) throws MXException, RemoteException
	{
		Vector<MboRemote> v = set.getSelection();
		if (v.isEmpty())
			throw new MXApplicationException("workman", key);
		return v;
	}

	// Gives the assignment the labor or crew (clearing the other) as ASSIGNED; a day column ("day1" is the
	// client work date) schedules it on that day.
	private void assign(MboRemote a, String attr, String value, Date workDate, String day) throws MXException, RemoteException
	{
		a.setValue(attr, value, MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
		a.setValueNull(attr.equals("LABORCODE") ? "AMCREW" : "LABORCODE", MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
		a.setValue("ASSIGNSTATUS", MXServer.getMXServer().getTranslator().toExternalDefaultValue("ASSTAT", "ASSIGNED", a), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
		if (day != null && workDate != null)
		{
			Calendar c = Calendar.getInstance();
			c.setTime(workDate);
			c.add(Calendar.DATE, Integer.parseInt(day.substring(3)) - 1);
			a.setValue("SCHEDULEDATE", c.getTime(), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
		}
	}

	// Each selected labor or crew on each selected assignment: the first on the assignment itself, each further
	// one on a copy of it.
	private void assignManyToMany(Vector<MboRemote> resources, String attr, Date workDate, String day) throws MXException, RemoteException
	{
		for (MboRemote a : selectedAssignments())
		{
			for (int i = 0; i < resources.size(); i++)
				assign(i == 0 ? a : a.copy(), attr, resources.get(i).getString(attr), workDate, day);
		}
	}

	// The first selected labor on the selected assignments, unsaved; the page is shown when it goes to more than
	// one assignment.
	public MboSetRemote assignLabor(LaborCraftRateSetRemote laborSet, String day) throws MXException, RemoteException
	{
		MboRemote labor = selected(laborSet, "nolaborselected").get(0);
		Vector<MboRemote> assignments = selectedAssignments();
		for (MboRemote a : assignments)
			assign(a, "LABORCODE", labor.getString("LABORCODE"), laborSet.getClientWorkDate(), day);
		showPage = assignments.size() > 1;
		return this;
	}

	public void assignLaborManyToMany(LaborCraftRateSetRemote laborSet, String day, boolean save) throws MXException, RemoteException
	{
		assignManyToMany(selected(laborSet, "nolaborselected"), "LABORCODE", laborSet.getClientWorkDate(), day);
		if (save)
			save();
	}

	public MboSetRemote assignCrew(AMCrewSetRemote crewSet, String day) throws MXException, RemoteException
	{
		MboRemote crew = selected(crewSet, "nocrewselected").get(0);
		Vector<MboRemote> assignments = selectedAssignments();
		for (MboRemote a : assignments)
			assign(a, "AMCREW", crew.getString("AMCREW"), null, day);
		showPage = assignments.size() > 1;
		return this;
	}

	public void assignCrewManyToMany(AMCrewSetRemote crewSet, String day) throws MXException, RemoteException
	{
		assignManyToMany(selected(crewSet, "nocrewselected"), "AMCREW", null, day);
		save();
	}

	public boolean isShowPage()
	{
		return showPage;
	}

	public void setAssignLaborSet(AssignmentSetRemote assignSet)
	{
		this.assignSet = assignSet;
	}

	public void setAssignCrewSet(AssignmentSetRemote assignSet)
	{
		this.assignSet = assignSet;
	}

	// Each selected assignment must be in a status that the action leaves: STARTED from ASSIGNED or INTERRUPTED,
	// INTERRUPT from STARTED, FINISH from STARTED or INTERRUPTED.
	public void checkAssignSet(String action) throws MXException, RemoteException
	{
		String from;
		if (action.equals("STARTED"))
			from = ",ASSIGNED,INTERRUPTED,";
		else if (action.equals("INTERRUPT"))
			from = ",STARTED,";
		else if (action.equals("FINISH"))
			from = ",STARTED,INTERRUPTED,";
		else
			from = "";
		for (MboRemote a : selectedAssignments())
		{
			String status = a.isNull("ASSIGNSTATUS") ? "ASSIGNED" : MXServer.getMXServer().getTranslator().toInternalString("ASSTAT", a.getString("ASSIGNSTATUS"));
			if (status == null || !from.contains("," + status + ","))
				throw new MXApplicationException("workman", "invalidassignstatus", new Object[] { a.getString("WONUM"), a.getString("ASSIGNSTATUS") });
		}
	}

	// Whether starting, interrupting and finishing go through their dialog (setting mxe.workman.assigndialog).
	public boolean getDisplayDialog() throws RemoteException
	{
		return "1".equals(MXServer.getMXServer().getProperty("mxe.workman.assigndialog"));
	}

	// The set that the last assignment left pending, else this list (its selection).
	public MboSetRemote getAssignSet()
	{
		return assignSet != null ? assignSet : this;
	}

	private void setStatus(String status) throws MXException, RemoteException
	{
		for (MboRemote a : selectedAssignments())
			a.setValue("ASSIGNSTATUS", MXServer.getMXServer().getTranslator().toExternalDefaultValue("ASSTAT", status, a), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
	}

	public void startAssignment() throws MXException, RemoteException
	{
		setStatus("STARTED");
	}

	public void interruptAssignment() throws MXException, RemoteException
	{
		setStatus("INTERRUPTED");
	}

	public void finishAssignment() throws MXException, RemoteException
	{
		setStatus("COMPLETE");
	}
}
