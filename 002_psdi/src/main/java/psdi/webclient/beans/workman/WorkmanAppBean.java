/*
 * Backs a work-management screen that pairs this bean's list of work assignments with separate
 * labor and crew list beans. It handles assigning labor or crews and starting, interrupting or
 * finishing assignments. Each event handler reads the selected assignments and the selected labor
 * or crew rows, and hands the business work to the remote assignment set. The handler then either
 * opens a dialog for more input or saves and reloads the lists. The reset helpers store each
 * list's page start row before reloading and restore it afterwards. Starting and finishing can
 * also queue a report run over the work orders those assignments belong to.
 */
package psdi.webclient.beans.workman;

import com.ibm.tivoli.maximo.amcrew.app.AMCrewSetRemote;
import com.ibm.tivoli.maximo.amcrew.workman.beans.AMCrewTableBean;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import psdi.app.labor.LaborCraftRateSetRemote;
import psdi.app.workorder.AssignmentSetRemote;
import psdi.app.workorder.WMAssignmentRemote;
import psdi.app.workorder.WMAssignmentSetRemote;
import psdi.app.workorder.WORemote;
import psdi.app.workorder.virtual.DispatchAssignSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXSession;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.RequestHandler;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class WorkmanAppBean extends AppBean
{

	protected void initialize() throws MXException, RemoteException
	{
		MXSession mxSession = sessionContext.getMXSession();

		// The history flag query value is set to the locale's display form of "no" before
		// super.initialize(), so the first fetch already carries that filter.
		setQbe("historyflag", MXFormat.getDisplayNoValue(mxSession.getLocale()));

		super.initialize();

	}

	// Added making pagination work for work list table
	public boolean setPageStartIndex(int nRow)
	{
		// Accepts any row number without a bounds check and always reports success.
		startrow = nRow;
		return true;
	}

	// labor list table bean
	public DataBean getAMLaborTableBean() throws MXException, RemoteException
	{
		// The labor list is the data bean registered under "select_labor_table"; callers cast the
		// result back to AMLaborTableBean to reach its paging and restriction methods.
		return (AMLaborTableBean) Utility.getDataBean(sessionContext, "select_labor_table");
	}

	public int resetWorkList() throws MXException, RemoteException
	{
		// The start row is read before reset() and written back after the refresh is queued, so
		// the reloaded list returns to the page the user was viewing.
		int workListStartRow = getPageStartIndex();
		reset();
		sessionContext.queueRefreshEvent();
		setPageStartIndex(workListStartRow);
		return 1;
	}

	public int resetLaborList() throws MXException, RemoteException
	{
		AMLaborTableBean laborListBean = (AMLaborTableBean) getAMLaborTableBean();
		int laborListStartRow = laborListBean.getPageStartIndex();
		laborListBean.reset();
		sessionContext.queueRefreshEvent();
		laborListBean.setPageStartIndex(laborListStartRow);
		return 1;
	}

	public int resetWorkAndLaborLists() throws MXException, RemoteException
	{
		// The crew list is reset only when the server's license keys contain "CREW"; otherwise the
		// crew table bean is never looked up here.
		if ((MXServer.getMXServer().getLicenseKeys()).contains("CREW"))
		{
			resetCrewList();
		}

		int workListStartRow = getPageStartIndex();
		reset();

		// reset labor list
		AMLaborTableBean laborListBean = (AMLaborTableBean) getAMLaborTableBean();
		int laborStartRow = laborListBean.getPageStartIndex();
		laborListBean.reset();

		// One refresh is queued for both lists, and only then are the two saved page start rows
		// put back.
		sessionContext.queueRefreshEvent();

		setPageStartIndex(workListStartRow);
		laborListBean.setPageStartIndex(laborStartRow);

		return 1;
	}

	public int amworkrefresh() throws MXException, RemoteException
	{
		resetWorkList();
		return 1;

	}

	public int SAVE() throws MXException, RemoteException
	{
		tableStateFlags.setFlag(64L, false);
		int retValue = super.SAVE();
		// After the base save, the set is reloaded and both structure and data events are fired,
		// so the table is rebuilt from fresh rows rather than the pre-save ones.
		reset();
		// reinitialize the table structure as well as its data after saving
		fireStructureChangedEvent();
		fireDataChangedEvent();
		sessionContext.queueRefreshEvent();
		return retValue;
	}

	// The following event handler is used to display all labor.
	public int SHOWALLLAB() throws MXException, RemoteException
	{
		AMLaborTableBean laborListBean = (AMLaborTableBean) getAMLaborTableBean();
		// Any user filter is dropped, and the where clause is rebuilt from the labor bean's
		// active-labor and active-vendor restrictions. "Show all" therefore still limits the list
		// to labor those restrictions allow.
		laborListBean.setUserWhere("");

		LaborCraftRateSetRemote laborCraftRateSet = (LaborCraftRateSetRemote) laborListBean.getMboSet();
		laborCraftRateSet.setWhere("laborcode in (select laborcode from labor where " + laborListBean.getActiveLaborRestriction() + ") and " + laborListBean.getActiveVendorRestriction());
		laborListBean.resetQbe();
		// Only craft rate rows flagged as the labor's default craft are listed, giving one row per
		// labor code when each has a single default.
		laborListBean.setQbe("defaultcraft", "1");
		laborListBean.reset();

		sessionContext.queueRefreshEvent();
		return 1;
	}

	// assign labor event handler
	public int ASSIGNLAB() throws MXException, RemoteException
	{
		try
		{
			// The day argument stays null for both the many-to-many and the single assignment
			// calls.
			String theDay = null;
			WMAssignmentSetRemote wmassignSet = (WMAssignmentSetRemote) getMboSet();
			// With forcrew false, this throws if a selected row in ASSIGNED status already has a
			// crew. It also gives rows without a status the default ASSIGNED value.
			checkWMAssigments(wmassignSet.getSelection(), false);

			AMLaborTableBean laborListBean = (AMLaborTableBean) getAMLaborTableBean();
			LaborCraftRateSetRemote laborCraftRateSet = (LaborCraftRateSetRemote) laborListBean.getMboSet();

			Vector lcrMboVec = laborCraftRateSet.getSelection();

			// 1 to m
			if (lcrMboVec.size() > 1)
			{
				wmassignSet.assignLaborManyToMany(laborCraftRateSet, theDay, true);
				resetWorkAndLaborLists();
				return 1;
			}

			AssignmentSetRemote assignSet = (AssignmentSetRemote) wmassignSet.assignLabor(laborCraftRateSet, theDay);
			// When the set asks for a page, the unsaved assignment set is parked on the work set
			// so the dialog can reach it, and the save is left to that dialog.
			boolean displayDialog = wmassignSet.isShowPage();
			if (displayDialog)
			{
				wmassignSet.setAssignLaborSet(assignSet);
				RequestHandler.showDialog(sessionContext, "assignlabdlg");
				return 1;
			}

			assignSet.save();
			resetWorkAndLaborLists();
			return 1;

		}
		catch (MXException mxe)
		{
			// Business errors are shown in a message box and the handler still returns 1, so
			// nothing is saved or reset on failure.
			Utility.showMessageBox(sessionContext.getCurrentEvent(), mxe);
			return 1;
		}
	}

	public int STARTASSN() throws MXException, RemoteException
	{
		try
		{
			WMAssignmentSetRemote wmasgnSet = (WMAssignmentSetRemote) getMboSet();
			// The action name is passed to checkAssignSet before the selection is read.
			// getAssignSet later returns the set that the start action runs on.
			wmasgnSet.checkAssignSet("STARTED");
			Vector selectedAssignments = wmasgnSet.getSelection();
			boolean hascrew = false;
			boolean haslabor = false;
			int size = selectedAssignments.size();
			// A row with a crew counts only as crew, even if it also has a labor id; a row with
			// neither counts as nothing. For example, one crew row plus one labor row sets both
			// flags and raises the crewandlabor error.
			for (int i = 0; i < size; i++)
			{
				MboRemote assignment = (MboRemote) selectedAssignments.get(i);
				if (!assignment.isNull("AMCREW"))
					hascrew = true;
				else if (!assignment.isNull("WPLABORID"))
					haslabor = true;
			}
			if (hascrew && haslabor)
			{
				throw new MXApplicationException("workman", "crewandlabor");
			}

			boolean displayDialog = wmasgnSet.getDisplayDialog();
			if (displayDialog)
			{
				clientSession.loadDialog("startassign");
				return 1;
			}

			AssignmentSetRemote assignSet = (AssignmentSetRemote) wmasgnSet.getAssignSet();
			assignSet.startAssignment();
			assignSet.save();
			// The report is queued only after the started assignments are saved. It uses the same
			// selection vector that was read before the save.
			printReport(selectedAssignments, wmasgnSet);
			resetWorkAndLaborLists();
			return 1;

		}
		catch (MXException mxe)
		{
			clientSession.showMessageBox(clientSession.getCurrentEvent(), mxe);
			return 1;
		}
	}

	public int INTRPTASSN() throws MXException, RemoteException
	{
		try
		{
			WMAssignmentSetRemote wmasgnSet = (WMAssignmentSetRemote) getMboSet();
			// Same flow as starting, but no report is printed after interrupting.
			wmasgnSet.checkAssignSet("INTERRUPT");
			Vector selectedAssignments = wmasgnSet.getSelection();
			boolean hascrew = false;
			boolean haslabor = false;
			int size = selectedAssignments.size();
			for (int i = 0; i < size; i++)
			{
				MboRemote assignment = (MboRemote) selectedAssignments.get(i);
				if (!assignment.isNull("AMCREW"))
					hascrew = true;
				else if (!assignment.isNull("WPLABORID"))
					haslabor = true;
			}
			if (hascrew && haslabor)
			{
				throw new MXApplicationException("workman", "crewandlabor");
			}
			boolean displayDialog = wmasgnSet.getDisplayDialog();
			if (displayDialog)
			{
				clientSession.loadDialog("interruptassign");
				return 1;
			}
			AssignmentSetRemote assignSet = (AssignmentSetRemote) wmasgnSet.getAssignSet();
			assignSet.interruptAssignment();
			assignSet.save();
			resetWorkAndLaborLists();
			return 1;
		}
		catch (MXException mxe)
		{
			clientSession.showMessageBox(clientSession.getCurrentEvent(), mxe);
			return 1;
		}
	}

	public int FNSHASSN() throws MXException, RemoteException
	{
		try
		{
			WMAssignmentSetRemote wmasgnSet = (WMAssignmentSetRemote) getMboSet();
			wmasgnSet.checkAssignSet("FINISH");
			Vector selectedAssignments = wmasgnSet.getSelection();
			boolean hascrew = false;
			boolean haslabor = false;
			int size = selectedAssignments.size();
			for (int i = 0; i < size; i++)
			{
				MboRemote assignment = (MboRemote) selectedAssignments.get(i);
				if (!assignment.isNull("AMCREW"))
					hascrew = true;
				else if (!assignment.isNull("WPLABORID"))
					haslabor = true;
			}
			if (hascrew && haslabor)
			{
				throw new MXApplicationException("workman", "crewandlabor");
			}
			boolean displayDialog = wmasgnSet.getDisplayDialog();
			if (displayDialog)
			{
				clientSession.loadDialog("finishassign");
				return 1;
			}
			AssignmentSetRemote assignSet = (AssignmentSetRemote) wmasgnSet.getAssignSet();
			assignSet.finishAssignment();
			assignSet.save();
			printReport(selectedAssignments, wmasgnSet);
			resetWorkAndLaborLists();
			return 1;

		}
		catch (MXException mxe)
		{
			clientSession.showMessageBox(clientSession.getCurrentEvent(), mxe);
			return 1;
		}
	}

	private void printReport(Vector selectedAssignments, WMAssignmentSetRemote wmasgnSet) throws RemoteException, MXException
	{
		// The dispatch settings come from a row added to the DISPATCHASSIGN set of the work set's
		// first record. PRINTREPORT and reportname are read from row 0 of that set after the add.
		DispatchAssignSetRemote dispatchassignSet = (DispatchAssignSetRemote) wmasgnSet.getMbo(0).getMboSet("DISPATCHASSIGN");
		dispatchassignSet.add();
		boolean printReport = dispatchassignSet.getMbo(0).getBoolean("PRINTREPORT");
		if (printReport)
		{
			String reportName = dispatchassignSet.getMbo(0).getString("reportname");
			// list of workorderids
			MboRemote mbo = null;
			ArrayList<Long> workOrderIds = new ArrayList<Long>();
			for (int i = 0; i < selectedAssignments.size(); i++)
			{
				mbo = (MboRemote) selectedAssignments.elementAt(i);
				MboSetRemote woSet = mbo.getMboSet("WORKORDER");
				WORemote wo = (WORemote) woSet.getMbo(0);
				// Selects non-task work orders in the same site whose ancestor is this work
				// order's number.
				SqlFormat sqf = new SqlFormat("wonum in (select wonum from woancestor where ancestor=:1 and siteid =:2) and siteid=:2 and istask=0");
				sqf.setObject(1, "WORKORDER", "WONUM", wo.getString("wonum"));
				sqf.setObject(2, "WORKORDER", "SITEID", wo.getString("siteid"));
				MboSetRemote workorderSet = wo.getMboSet("$workorder", "WORKORDER", sqf.format());
				// If the assignment's own work order is a task, only its id is used. Otherwise
				// every row of the descendant query is added.
				if (wo.getBoolean("istask"))
				{
					workOrderIds.add(wo.getLong("workorderid"));
				}
				else
				{
					// The loop runs until getMbo returns null, so the set's size is never read.
					for (int x = 0; workorderSet.getMbo(x) != null; x++)
					{
						workOrderIds.add(workorderSet.getMbo(x).getLong("workorderid"));
					}
				}
			}
			String sql = "";
			// The ids are joined with commas: ids 101 and 205 become "101,205", giving the where
			// clause "workorder.workorderid in (101,205) ".
			for (int x = 0; x < workOrderIds.size(); x++)
			{
				Long woid = workOrderIds.get(x);
				if (sql.equals(""))
				{
					sql = woid + "";
				}
				else
				{
					sql += "," + woid + "";
				}
			}
			Hashtable reportInfo = new Hashtable();
			reportInfo.put("appname", sessionContext.getCurrentApp().getApp());
			reportInfo.put("reportname", reportName);
			reportInfo.put("whereclause", "workorder.workorderid in (" + sql + ") ");
			// The report is run through a queued RUNREPORTBYNAME event aimed at "mainrec", not
			// called directly. It therefore runs after this handler returns.
			sessionContext.queueEvent(new WebClientEvent("RUNREPORTBYNAME", "mainrec", reportInfo, sessionContext));
		}
	}

	public int CRWSHOWALL() throws MXException, RemoteException
	{
		AMCrewTableBean crewListBean = (AMCrewTableBean) getAMCrewTableBean();
		crewListBean.resetQbe();
		crewListBean.setUserWhere("");

		AMCrewSetRemote crewSet = (AMCrewSetRemote) crewListBean.getMboSet();
		// Unlike SHOWALLLAB, the crew where clause is emptied with no restriction, and no refresh
		// event is queued.
		crewSet.setWhere("");
		crewListBean.reset();
		return 1;
	}

	public int CRWASSIGN() throws MXException, RemoteException
	{
		try
		{
			WMAssignmentSetRemote wmassignSet = (WMAssignmentSetRemote) getMboSet();
			// With forcrew true, a selected ASSIGNED row that already has a labor code stops the
			// crew assignment.
			checkWMAssigments(wmassignSet.getSelection(), true);

			AMCrewTableBean crewListBean = (AMCrewTableBean) getAMCrewTableBean();
			AMCrewSetRemote crewSet = (AMCrewSetRemote) crewListBean.getMboSet();

			String theDay = null;
			Vector crewMboVec = crewSet.getSelection();

			// 1 to m
			if (crewMboVec.size() > 1)
			{
				wmassignSet.assignCrewManyToMany(crewSet, theDay);
				resetWorkAndLaborLists();
				return 1;
			}

			AssignmentSetRemote assignSet = (AssignmentSetRemote) wmassignSet.assignCrew(crewSet, theDay);

			boolean displayDialog = wmassignSet.isShowPage();

			if (displayDialog)
			{
				wmassignSet.setAssignCrewSet(assignSet);
				// Mirrors ASSIGNLAB, but the dialog is opened through the client session. The
				// parked set is stored with setAssignCrewSet.
				clientSession.loadDialog("assigncrewdlg");
				return 1;
			}

			assignSet.save();
			resetWorkAndLaborLists();
			return 1;

		}
		catch (MXException mxe)
		{
			clientSession.showMessageBox(clientSession.getCurrentEvent(), mxe);
			return 1;
		}
	}

	public DataBean getAMCrewTableBean() throws MXException, RemoteException
	{
		// The crew list is found through the app bean under "select_crew_table", whereas the labor
		// list is found through Utility.
		return app.getDataBean("select_crew_table");
	}

	// to reset the crew list
	public int resetCrewList() throws MXException, RemoteException
	{
		AMCrewTableBean crewListBean = (AMCrewTableBean) getAMCrewTableBean();
		int crewListStartRow = crewListBean.getPageStartIndex();
		crewListBean.reset();
		// No refresh is queued here; resetWorkAndLaborLists, which calls this, queues one after
		// its own resets.
		crewListBean.setPageStartIndex(crewListStartRow);
		return 1;
	}

	/**
	 * Check the assignment status of each assignment. If an assigned
	 * assignment already has labor and is being assigned to a crew, or
	 * already has a crew and is being assigned labor, throw a
	 * MXApplicationException. Assignments without a status get the
	 * default ASSIGNED status.
	 * 
	 * @param assigments
	 *            vector
	 * @exception MXException
	 */
	public void checkWMAssigments(Vector assigments, boolean forcrew) throws MXException, RemoteException
	{
		Translate translator = MXServer.getMXServer().getMaximoDD().getTranslator();
		for (int i = 0; i < assigments.size(); i++)
		{
			WMAssignmentRemote assignment = (WMAssignmentRemote) assigments.get(i);
			if (!assignment.isNull("ASSIGNSTATUS"))
			{
				String assignstatus = assignment.getString("ASSIGNSTATUS");
				// The display status is mapped to its internal ASSTAT value before comparing, so a
				// site-specific synonym of ASSIGNED is still treated as assigned.
				if (translator.toInternalString("ASSTAT", assignstatus).equalsIgnoreCase("ASSIGNED"))
				{
					if (!assignment.isNull("LABORCODE") && forcrew)
					{
						throw new MXApplicationException("workman", "alreadyhaslabor");
					}
					else if (!assignment.isNull("AMCREW") && !forcrew)
					{
						throw new MXApplicationException("workman", "alreadyhascrew");
					}
				}
			}
			else {
				// A missing status gets the default external value for ASSIGNED.
				// setModified(false) then keeps this defaulting from marking the row as changed.
				String assignStatus= translator.toExternalDefaultValue("ASSTAT", "ASSIGNED", assignment);
				assignment.setValue("ASSIGNSTATUS", assignStatus, 3L);
			    assignment.setModified(false);
			}
		}

	}

} // WorkmanAppBean
