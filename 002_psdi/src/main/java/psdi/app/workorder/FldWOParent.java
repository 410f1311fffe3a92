/*
 * Checks and acts on a work order's PARENT field. The lookup list keeps out this record's own
 * descendants and, by class, other work order types and tasks. Setting a parent can give the
 * record a task id and clears IsTask on the parent. Clearing it removes task status. App links for
 * the parent are chosen from its class and task flag, read straight from the database.
 */
package psdi.app.workorder;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.mbo.DBShortcut;
import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.server.MXServer;
import psdi.util.CommonUtil;
import psdi.util.MXException;
import psdi.util.MXFormat;

public class FldWOParent extends MAXTableDomain
{
	public FldWOParent(MboValue mbv) throws MXException
	{
		super(mbv);

		setRelationship("WORKORDER", "wonum = :parent");
		String parentCrit = "";
		// A zombie record has no wonum or siteid to bind, so the list offers any work order that
		// is an ancestor at least one level up, meaning one that already has children.
		if(mbv.getMbo().isZombie())
		  parentCrit="wonum  in (select ancestor from woancestor where hierarchylevels>0)";
		else
		parentCrit = "siteid=:siteid and historyflag=:no " +
					"and wonum not in (select wonum from WOAncestor where ancestor = :wonum and siteid = :siteid)";
		setListCriteria(parentCrit);
		setErrorMessage("workorder","NotValidParentWo");
	}

	public void action() throws MXException, RemoteException
	{
		MboValue parentField = getMboValue();
		MboValue mbTaskId = getMboValue("TaskId");
		// With no parent the record cannot be a task, so the task id is emptied, made optional and
		// locked, and IsTask goes false.
		if (parentField.isNull())
		{
			mbTaskId.setValueNull(MboConstants.NOACCESSCHECK);
			mbTaskId.setRequired(false);
			mbTaskId.setReadOnly(true);
			getMboValue("IsTask").setValue(false,MboConstants.NOACCESSCHECK);
		}
		else
		{
			String parentWO = parentField.getString();
            WO wo = (WO)parentField.getMbo();
			// A new record that already carries a task id keeps it. Otherwise a task takes the
			// next id after the highest TaskID among work orders under the same parent, adjusted
			// by the TASKSEED and TASKINTERVAL settings.
			if (!wo.toBeAdded() || mbTaskId.isNull())
			{
				if (wo.getBoolean("IsTask"))
				{
					SqlFormat sqf = new SqlFormat(wo.getUserInfo(), "parent = :1");
					sqf.setObject(1, "WORKORDER", "wonum", parentWO);
					MboSetRemote siblings = wo.getMboSet("$Siblings", "WORKORDER", sqf.format());
					int maxTask = (int)siblings.max("TaskID");
					// Consider taskid rounding - taskseed, task interval
					maxTask = CommonUtil.getNextTaskID(maxTask, "TASKSEED", "TASKINTERVAL", wo.getOrgSiteForMaxvar("TASKSEED"));
					mbTaskId.setValue(maxTask, 11L);
					mbTaskId.setRequired(true);
					mbTaskId.setReadOnly(false);
				}
			}
            //Check for whether the task has a parent and whether this parent is null 
            // if there is no parent, then isTask flag cannot be reset.
            //Get owner for the mbo.  If the mbo has an owner than use that otherwise get the parent
            MboRemote parentwo = null;
            // The parent to update is the owning work order when this set was opened from one.
            // Otherwise it is the first record of the parents relationship.
            MboRemote owningMbo = wo.getOwner();
            if ((owningMbo != null) && 
            	(owningMbo instanceof WORemote || owningMbo.isBasedOn("WORKORDER")))
            	parentwo = owningMbo;
            else
            	parentwo = (WO)wo.getParents().getMbo(0);
	
			// A work order that gains a child stops being a task.
			if (parentwo != null && parentwo.getBoolean("IsTask"))
				parentwo.setValue("IsTask", false, MboConstants.NOACCESSCHECK);
		}
	}

	/**
	 * RELEASE and CHANGE are tested before the caller's app, so they win even inside WOTRACK. A
	 * WORKORDER, a task ACTIVITY or a WOTRACK caller links to wotrack, and an ACTIVITY that is not
	 * a task links to activity.
	 */
	public String[] getAppLink() throws MXException, RemoteException {
		MboValue value = getMboValue();
		if (!value.isNull()) {
			MboRemote mbo = value.getMbo();
			if (mbo != null && !mbo.isNull("PARENT")) {
				SqlFormat sqlf = new SqlFormat(mbo, "select woclass, istask from workorder where wonum = :1 and siteid = :2");
				sqlf.setObject(1, "WORKORDER", "wonum", mbo.getString("parent"));
				sqlf.setObject(2, "WORKORDER", "siteid", mbo.getString("siteid"));
				DBShortcut dbShortcut = new DBShortcut();
				dbShortcut.connect(mbo.getUserInfo().getConnectionKey());
				ResultSet rs = null;
				try {
					rs = dbShortcut.executeQuery(sqlf.format());
					if (rs.next() == true) {
						String woClass = getTranslator().toInternalString("WOCLASS", rs.getString(1));
						String app = mbo.getThisMboSet().getApp();
						// With no app on this set, the owner's set's app is used, so a child set
						// opened inside WOTRACK still links to wotrack.
						if (app == null && mbo.getThisMboSet().getOwner() != null) {
							app = mbo.getThisMboSet().getOwner().getThisMboSet().getApp();							
						}
						if (app == null)
							app = "";
						if (woClass.equals("RELEASE")) {
							return new String[] {"release"};
						} else if (woClass.equals("CHANGE")) {
							return new String[] {"change"};
						} else if (woClass.equals("WORKORDER") || (woClass.equals("ACTIVITY") && rs.getBoolean(2)) || app.equalsIgnoreCase("WOTRACK")) {
							return new String[] {"wotrack"};
						} else if (woClass.equals("ACTIVITY") && !rs.getBoolean(2)) {
							return new String[] {"activity"};
						} else {
							return super.getAppLink();
						}
					}
				} catch (Exception e) {
					// Ignore the exception and continue.						
				} finally {
					// The connection and result set are closed whether a branch returned or an
					// exception was swallowed.
					try {
						if (dbShortcut != null)
							dbShortcut.close();
						if(rs != null)
							rs.close();
					} catch (SQLException e) {
						// Ignore the exception and continue.						
						e.printStackTrace();
					}
				}				
			}
		}
		// Reached when the parent is empty, no row matched, or the query threw.
		return new String[] {"release", "change", "wotrack", "activity"};
	}

  /**
   * Narrows the lookup to parents of the same work order class as this record, with the class
   * types tested in this order.
   */
  @Override
  public MboSetRemote getList() throws MXException,RemoteException
  {
    MboValue parentField = getMboValue();
    Mbo mbo = parentField.getMbo();
    MboSetRemote mboSet = super.getList();

    Translate t = MXServer.getMXServer().getMaximoDD().getTranslator(); 

    if(mbo instanceof WOChangeRemote)
    {
      mboSet.setQbe("woclass",(t.toExternalDefaultValue("WOCLASS", "CHANGE", mbo)));
    }
    else if(mbo instanceof WOReleaseRemote)
    {
      mboSet.setQbe("woclass",(t.toExternalDefaultValue("WOCLASS", "RELEASE", mbo)));
    }
    else if(mbo instanceof WOActivityRemote)
    {
      mboSet.setQbe("woclass", (t.toExternalDefaultValue("WOCLASS", "ACTIVITY", mbo)));
    }
    else if(mbo instanceof WORemote)
    {
      mboSet.setQbe("woclass", (t.toExternalDefaultValue("WOCLASS", "WORKORDER", mbo)));
    }
    // Tasks are not offered as parents: istask is filtered to the locale's display form of no.
    mboSet.setQbe("istask",MXFormat.getDisplayNoValue(mboSet.getUserInfo().getLocale()));
    return mboSet;
  }
}
