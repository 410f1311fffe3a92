/*
 * Backs the labor craft rate table used to assign labor from a work list. It filters to default
 * crafts, active labor, vendors that are null or not disabled, and the user's default
 * organization, and it applies the user's default saved labor query. Assignment takes the clicked
 * and selected rows and either opens a dialog or saves directly.
 */
package psdi.webclient.beans.workman;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.app.labor.LaborCraftRateRemote;
import psdi.app.labor.LaborCraftRateSetRemote;
import psdi.app.labor.LaborRemote;
import psdi.app.signature.Query;
import psdi.app.signature.QuerySetRemote;
import psdi.app.signature.SignatureServiceRemote;
import psdi.app.workorder.AssignmentSetRemote;
import psdi.app.workorder.WMAssignmentSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.ProfileRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class AMLaborTableBean extends AMBaseBean {

	protected void initialize() throws MXException, RemoteException
	{
		// The QBE is set before super.initialize so the first load is already limited to default
		// crafts.
		this.setQbe("defaultcraft", "1");
		super.initialize(); 
	   
	   LaborCraftRateSetRemote laborCraftRateSet = (LaborCraftRateSetRemote)getMboSet();
	
		  String querySql = "";
		  
		  SignatureServiceRemote sigService = (SignatureServiceRemote)MXServer.getMXServer().lookup("SIGNATURE");
		  if(sigService != null)
		  {
			QuerySetRemote querySet = (QuerySetRemote)sigService.getQueriesForUser("labor",laborCraftRateSet.getUserInfo());
			int currPos = querySet.getCurrentPosition();
			if(currPos >= 0)
			{
			  Query queryMbo = (Query)querySet.getMbo(currPos);
			  if(queryMbo.getBoolean("default"))
			  {
				// Only a query the signature service marks as current and default is applied.
				// Example: "WHERE craft='E'" becomes "(laborcode in (select laborcode from labor
				// where craft='E' and <active labor>)) and <active vendor>".
				querySql = queryMbo.getString("clause");
				// The saved clause may start with WHERE, which is removed because the clause is
				// put inside a subquery. An empty clause becomes "1=1" so the subquery stays valid.
				if(querySql.length() >= 5 && querySql.substring(0,5).equalsIgnoreCase("WHERE"))
					querySql = querySql.substring(5);
				querySql = querySql.trim();
				if(querySql.equals(""))
					querySql = "1=1";
	
				String AMQuerySql = "(laborcode in (select laborcode from labor where " + querySql + " and " + getActiveLaborRestriction() + ")) and " + getActiveVendorRestriction();
				laborCraftRateSet.setUserWhere(AMQuerySql);
			  }
			}
	   }
	}


	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
		// Each call appends organization, active labor and vendor conditions to the current where
		// clause and resets the set. A null or empty where starts from "1=1".
		MboSetRemote set = super.getMboSetRemote();; 
		String oldWhere = set.getWhere();
		String orgID = set.getProfile().getDefaultOrg();
		SqlFormat sqf = new SqlFormat(set.getUserInfo(),"orgid=:1");
		sqf.setObject(1,"organization","orgid",orgID);

		if (oldWhere == null || oldWhere.equals("")) {
			oldWhere = "1=1";
		}

	      set.setWhere(oldWhere + " and laborcode in (select laborcode from labor where " + sqf.format() +
	    	         " and " + activeLaborRestriction + ") and " + activeVendorRestriction +
	    	         " and " + sqf.format());
	      set.reset();
	      
	      return set;
	}
	
	/**
	 * Active labor means a status whose LABORSTATUS synonym has maxvalue ACTIVE; a usable vendor
	 * is null or a company with disabled=0.
	 */
	private String activeLaborRestriction = "(status in (select value from synonymdomain where domainid='LABORSTATUS' and maxvalue='ACTIVE'))";
	private String activeVendorRestriction = "(vendor is null or vendor in (select company from companies where disabled=0))";
	
	public String getActiveLaborRestriction() throws MXException, RemoteException
	{
		return activeLaborRestriction;
	}
	
	public String getActiveVendorRestriction() throws MXException, RemoteException
	{
		return activeVendorRestriction;
	}
	
	public int amlaborrefresh() throws MXException, RemoteException
	{
		resetLaborList();
        return EVENT_HANDLED;        
	}
	
	public int assignlabgrid() throws MXException
	{
		AssignmentSetRemote assignSet = null;
		WMAssignmentSetRemote wmassignSet = null; 
		try
		{

			MXSession mxs = clientSession.getCurrentApp().getWebClientSession().getMXSession();
			ProfileRemote profile = mxs.getProfile();
			WorkmanAppBean workListBean = (WorkmanAppBean)clientSession.getCurrentApp().getDataBean();
			MboRemote owner = workListBean.getMbo();
			if(owner == null)
			   owner = workListBean.getMboSet().getOwner();
	
			// The handler returns without assigning if the user lacks ASSIGNLAB for the owner's
			// site.
			if(owner != null && !profile.getAppOptionAuth(app.getId(), "ASSIGNLAB", (owner.getString("siteid"))))
			   return EVENT_HANDLED;
			
	      wmassignSet = (WMAssignmentSetRemote)workListBean.getMboSet();
		  LaborCraftRateSetRemote laborCraftRateSet = (LaborCraftRateSetRemote)getMboSet();
	      
	      WebClientEvent event = clientSession.getCurrentEvent();
	      int selectedRow = event.getRow();
	     
	      laborCraftRateSet.select(selectedRow);
	
	      ControlInstance theInstance = event.getSourceControlInstance();
	      String theDataAttr = theInstance.getProperty("dataattribute");
	      String theDay = "";
	      // The day is the data attribute from "day" onward (e.g. "xday2" gives "day2"), or null
	      // when there is no "day".
	      int dayIndex = theDataAttr.indexOf("day");
	      if(dayIndex > -1)
	      {
	         theDay = theDataAttr.substring(dayIndex);
	      }
	      else
	         theDay = null;

	      Vector lcrMboVec = laborCraftRateSet.getSelection();
	      // With more than one selected row, a many-to-many assignment runs and both lists are
	      // reset.
	      if(lcrMboVec.size() > 1)
	      {
	         wmassignSet.assignLaborManyToMany(laborCraftRateSet, theDay, true);
	         resetWorkAndLaborLists();
	         return EVENT_HANDLED;
	      }
	      
	      assignSet = (AssignmentSetRemote)wmassignSet.assignLabor(laborCraftRateSet,theDay);
	
	      // Single assignments show assignlabdlg when isShowPage is true; otherwise they are saved
	      // at once.
	      boolean displayDialog = wmassignSet.isShowPage();
	      if(displayDialog)
	      {
	         wmassignSet.setAssignLaborSet(assignSet);
			 // check the assignments to see if we need to show the modify sequence control
			 workListBean.checkWMAssigments(wmassignSet.getSelection(), false);
	         clientSession.loadDialog("assignlabdlg");
	         return EVENT_HANDLED;
	      }
	      else
	      {  /* we've a fresh assignment to be saved */
	         assignSet.save();
	         resetWorkAndLaborLists();
	         return EVENT_HANDLED;
	      }

		}
		catch(MXException mxe)
		{
			// Yes/no/cancel questions are shown with the selection left in place. Other errors
			// clear the selection, show the message, queue a refresh and reset the labor list.
			if (mxe instanceof MXApplicationYesNoCancelException)
			{
				// this IS really an exception dialog, so show it before
				// changing select state
				clientSession.showMessageBox(clientSession.getCurrentEvent(), mxe);
				return EVENT_HANDLED;
			}
			unselectAll();
			clientSession.showMessageBox(clientSession.getCurrentEvent(), mxe);
			sessionContext.queueRefreshEvent();
			try {
			    resetLaborList();
		    }
		    catch(RemoteException rme){
		    	Utility.showMessageBox(sessionContext.getCurrentEvent(), rme);
		    }
			return EVENT_HANDLED;
		}
		catch(RemoteException rme)
		{
			unselectAll();
			clientSession.showMessageBox(clientSession.getCurrentEvent(), rme);
			sessionContext.queueRefreshEvent();
			return EVENT_HANDLED;
		}
	}

	public int modavail() throws MXException, RemoteException
	{
		// get the row being clicked on
		WebClientEvent event = clientSession.getCurrentEvent();
		int selectedRow = event.getRow();
		LaborCraftRateRemote laborCraftRateMbo = (LaborCraftRateRemote) getMbo(selectedRow);
		// Checks the calendar and shift of the first LABOR record linked to the clicked row.
		LaborRemote laborMbo = (LaborRemote)laborCraftRateMbo.getMboSet("LABOR").getMbo(0);
		
		laborMbo.checkCalendarAndShift();

		// Returns EVENT_CONTINUE, not EVENT_HANDLED as the other handlers do.
		return EVENT_CONTINUE;
	}
	public MboSetRemote getRemoteForDownload() throws RemoteException, MXException
	{
		// The download set takes the on-screen set's client work date.
		LaborCraftRateSetRemote downloadLCRSet = (LaborCraftRateSetRemote)super.getRemoteForDownload();
		LaborCraftRateSetRemote screenLCRSet = (LaborCraftRateSetRemote)getMboSet();
		downloadLCRSet.setClientWorkDate(screenLCRSet.getClientWorkDate());
		return downloadLCRSet;
	}
	
}
