/*
 * Backs a dialog that edits scheduling constraints between activities. initialize fills an empty
 * SKDEditConstraintSet from request parameters, or from a one-time session map, adding one row per
 * comma-separated entry along with work order details for both ends. setconstraint later walks the
 * rows marked to save or delete and rewrites matching entries in each activity's
 * missing-dependency lists. Through saveChanges it merges a changed Constraint into the loaded
 * Schedule, pushes client events for lists that became empty, saves the changed constraints and
 * closes the dialog. getConstraintMaximoValue converts between internal type names and two-letter
 * codes in both directions.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.beans;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.control.MiniAppControl;
import com.ibm.tivoli.maximo.miniapps.scheduler.GanttUtil;
import com.ibm.tivoli.maximo.skd.app.virtual.SKDEditConstraintSet;
import com.ibm.tivoli.maximo.skd.beans.GSMaxProjectAppBean;
import com.ibm.tivoli.maximo.skd.max.model.Activity;
import com.ibm.tivoli.maximo.skd.max.model.Constraint;
import com.ibm.tivoli.maximo.skd.max.model.Schedule;
import com.ibm.tivoli.maximo.skd.util.Log;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

public class SKDEditConstraintsDialogBean extends DataBean {

	//internal constraint types paired with their Maximo codes

	private final String[][] CONSTRAINT_TYPES = new String[][] {
		{"END_START","FS"},
		{"END_END","FF"},
		{"START_START","SS"},
		{"START_END","SF"}
	};
	/**
	 * Set in initialize and reused by setconstraint for log lines and as the target of pushed
	 * client events.
	 */
	String eventTargetId = null;
	/**
	 * Builds one hashtable of preset values per constraint and hands the list to preSetValues
	 * before the normal DataBean initialization. Source, target, type and lag must be present and
	 * hold at least as many comma-separated entries as source, since each index is read from all
	 * four.
	 */
	@Override
	protected void initialize() throws MXException, RemoteException {
		clientSession.getCurrentEvent().getParameters();

		//Only an empty set is filled from the request; an existing constraint is left as it is
		if(mboSetRemote.getMbo() != null) {
			// Returning here also skips super.initialize.
			return;
		}

		String source = clientSession.getRequestParameter("depFrom");
		String target = clientSession.getRequestParameter("depTo");
		String constrainttype = clientSession.getRequestParameter("depType");
		String leadlaghours = clientSession.getRequestParameter("depLag");
		String from = clientSession.getRequestParameter("from");
		String optimize = clientSession.getRequestParameter("depOptimize");
		String sessionKey = clientSession.getRequestParameter("session_values_ref");

		//Values stored in the session take precedence over the request parameters
		if(sessionKey != null){
			// The attribute is removed as soon as it is read, so the stored values serve one
			// dialog opening only.
			try {
				Map<String,Object> sessValues = (Map<String,Object>)clientSession.getHttpSession().getAttribute(sessionKey);
				clientSession.getHttpSession().removeAttribute(sessionKey);
				if(sessValues != null){
					Log.debug("Updating Dependency Info for dialog using stored session data {}",sessionKey);
					source = (String) sessValues.get("depFrom");
					target = (String) sessValues.get("depTo");
					constrainttype = (String) sessValues.get("depType");
					leadlaghours = (String) sessValues.get("depLag");
					// from is read with toString rather than a cast, so a non-string value is
					// accepted. If it is absent, the exception is caught below and optimize keeps
					// its request value.
					from = sessValues.get("from").toString();
					optimize = (String) sessValues.get("depOptimize");
				}
				Log.debug("Dep Info source {}",source);
				Log.debug("Dep Info target {}",target);
				Log.debug("Dep Info constraintType {}",constrainttype);
				Log.debug("Dep Info leadlaghours {}",leadlaghours);
				Log.debug("Dep Info from {}",from);
				Log.debug("Dep Info optimize {}",optimize);
			}catch (Throwable t){
				t.printStackTrace();
			}
		}

		// parseBoolean gives true only for the text "true", in any case; null or any other text
		// gives false.
		boolean fromActivity = Boolean.parseBoolean(from);
		eventTargetId = clientSession.getRequestParameter("eventtargetid");

		String[] sourceArray = source.split(",");
		String[] targetArray = target.split(",");
		String[] typeArray = constrainttype.split(",");
		String[] lagArray = leadlaghours.split(",");
		// Optimize is optional and may list fewer entries than source; positions past its end get
		// no optimize key.
		String[] optimizeArray = optimize != null ? optimize.split(",") : new String[0];

		SKDEditConstraintSet constraintSet = (SKDEditConstraintSet)mboSetRemote;

		int i = 0;
		List<Hashtable> htValuesList = new ArrayList<Hashtable>();
		// Example: depFrom "a,b" and depTo "c,d" give two rows, a to c and b to d, each with its
		// internal type name turned into a code, e.g. END_START into FS.
		for(i = 0;i < sourceArray.length;i++){
			Hashtable<String, Object> htValues = new Hashtable<String, Object>();
			htValues.put("source", sourceArray[i]);
			htValues.put("target", targetArray[i]);
			htValues.put("constrainttype", getConstraintMaximoValue(typeArray[i],true));
			htValues.put("leadlaghours", lagArray[i]);
			if(i < optimizeArray.length){
				htValues.put("optimize", optimizeArray[i]);
			}
			htValues.put("from",fromActivity);
			htValuesList.add(htValues);

			// Adds predecessor and successor work order numbers and descriptions to the same
			// hashtable before it is added to the preset list.
			setWorkOrderInformation(fromActivity,sourceArray[i], targetArray[i], htValues);
		}
		constraintSet.preSetValues(htValuesList);

		Log.debug("[{}]: Editing Constraint {}->{}, {}, {}, {}", eventTargetId, source, target, constrainttype, leadlaghours, optimize);

		super.initialize();
	}

	/**
	 * Rows not flagged for save or delete are only logged. Each flagged row resolves its
	 * activities by tree-grid id and updates the _MISSING_TO_DEPENDENCIES list of the source and
	 * the _MISSING_FROM_DEPENDENCIES list of the target.
	 */
	public int setconstraint() throws MXException, RemoteException
	{
		GSMaxProjectAppBean appBean = (GSMaxProjectAppBean) app.getAppBean();
		Schedule schedule = appBean.loadSchedule();
		Activity fromActivity = null;
		Activity toActivity = null;
		for(int i = 0; i < mboSetRemote.count() ; i++) {
			psdi.mbo.MboRemote mbo = mboSetRemote.getMbo(i);
			// A null optimize is treated as false.
			boolean optimize = mbo.isNull("optimize")? false : mbo.getBoolean("optimize");
			Log.debug("[{}]: Updating Constraint: {}->{}, {}, {}, {}", eventTargetId, mbo.getString("source"), mbo.getString("target"), mbo.getString("constrainttype"), mbo.getDouble("leadlaghours"),optimize);

			if(mbo.toBeSaved() || mbo.toBeDeleted()){
				String fromID = GanttUtil.getTreeGridID(mbo.getString("source"));
				String toID = GanttUtil.getTreeGridID(mbo.getString("target"));
				fromActivity = schedule.getActivityForId(fromID);
				toActivity = schedule.getActivityForId(toID);
				JSONArray deps = null;
				String activityID = null;
				String toActivityID = null;
				if(fromActivity != null){
					updateActivityDependencies(schedule, fromActivity, "_MISSING_TO_DEPENDENCIES", mbo);
					deps = (JSONArray) fromActivity.get("_MISSING_TO_DEPENDENCIES");
					// When the list is absent or was emptied by the update, the icon marker is
					// dropped and the id is kept for the event below.
					if(deps == null || deps.isEmpty()){
						//We are loaded
						fromActivity.remove("mxRightIconClass");
						activityID = fromActivity.getID();
					}
				}


				if(toActivity != null){
					updateActivityDependencies(schedule, toActivity, "_MISSING_FROM_DEPENDENCIES", mbo);
					deps = (JSONArray) toActivity.get("_MISSING_FROM_DEPENDENCIES");

					if(deps == null || deps.isEmpty()){
						//We are loaded
						toActivity.remove("mxLeftIconClass");
						toActivityID = toActivity.getID();
					}
				}

				// Each emptied side gets its own event; "incoming" is true for the target's side.
				String[] emptiedIDs = {activityID, toActivityID};
				for(int k = 0; k < emptiedIDs.length; k++){
					if(emptiedIDs[k] != null){
						try{
							JSONObject eventData = new JSONObject();
							eventData.put("id", emptiedIDs[k]);
							eventData.put("incoming", k == 1);
							MiniAppControl.pushClientEvent(clientSession, eventTargetId, "skd.workview.unloadedConstraintRemoved", eventData.serialize());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}

		}
		// Runs once after the loop, so all changes merged by saveChanges are saved together; the
		// dialog is then closed without a page refresh.
		schedule.saveChangedConstraints();
		WebClientEvent webClientEvent = new WebClientEvent("dialogclose", app.getCurrentPageId(), "NOREFRESH", clientSession);
        WebClientRuntime.sendEvent(webClientEvent);

		return 1;
	}

	/**
	 * Acts only when the activity already has the named list. It combines that list's entries with
	 * the activity's regular constraints: to-constraints for the from-list, from-constraints for
	 * the to-list. Every entry matching the row's source and target is updated and passed to
	 * saveChanges.
	 */
	protected void updateActivityDependencies(Schedule schedule, Activity activity, String propertyName, psdi.mbo.MboRemote updatedMbo) throws RemoteException, MXException{
		JSONArray deps = new JSONArray();
		boolean optimize = updatedMbo.isNull("optimize")? false : updatedMbo.getBoolean("optimize");
		List<JSONObject> removedConstraints = new ArrayList<JSONObject>();
		if(activity.get(propertyName) != null){
			deps.addAll((JSONArray)activity.get(propertyName));
			List<Constraint> regularConstraints;

			if(propertyName.equals("_MISSING_FROM_DEPENDENCIES")){
				regularConstraints = activity.getToConstraints();
			}else{
				regularConstraints = activity.getFromConstraints();
			}
			JSONObject dependency;
			for (Constraint constraint : regularConstraints) {
				dependency = new JSONObject();
				// The first five characters are cut from regular activity ids so they compare with
				// the row's source and target values.
				dependency.put("fromActivity",constraint.getFromActivity().getID().substring(5));
				dependency.put("toActivity", constraint.getToActivity().getID().substring(5));
				dependency.put("constraintType", constraint.getTypeForPersistence());
				dependency.put("LEADLAGHOURS", constraint.get("LEADLAGHOURS"));
				dependency.put("OPTIMIZE", constraint.get("OPTIMIZE"));
				deps.add(dependency);
			}

			for(int i = 0; i < deps.size();i++){
				dependency = (JSONObject)deps.get(i);

				if(dependency.get("fromActivity").equals(updatedMbo.getString("source")) && dependency.get("toActivity").equals(updatedMbo.getString("target"))){
					// The row holds the two-letter code, so it is converted back to the internal
					// name here; the previous type is kept for saveChanges.
					String constraintType = getConstraintMaximoValue(updatedMbo.getString("constrainttype"),false);
					String oldType = (String) dependency.get("constraintType");
					dependency.put("constraintType", constraintType);
					dependency.put("LEADLAGHOURS", updatedMbo.getDouble("leadlaghours"));
					dependency.put("OPTIMIZE", optimize);

					saveChanges(schedule,updatedMbo,oldType,dependency);

					if(updatedMbo.toBeDeleted()){
						removedConstraints.add(dependency);
					}
				}
			}
			// deps is pointed back at the activity's stored array, so deleted matches are removed
			// from that array while the combined working list is dropped.
			deps = (JSONArray) activity.get(propertyName);

			for(JSONObject removedDependency:removedConstraints){
				deps.remove(removedDependency);
			}
		}
	}

	/**
	 * Builds a standalone Constraint whose activities carry only the row's ids. It holds the new
	 * type, the old type under _SAVEDCONSTRAINTTYPE, lead/lag and optimize. The casts rely on
	 * updateActivityDependencies having stored a Double and a Boolean. The save flag is tested
	 * first, so OPERATION is CONSTRAINTCHANGED for a row to be saved and CONSTRAINTREMOVED only
	 * otherwise.
	 */
	protected void saveChanges(Schedule schedule, psdi.mbo.MboRemote mbo, String oldType, JSONObject dependency) throws RemoteException, MXException{
		Constraint constraint = new Constraint();
		Activity from = new Activity();
		Activity to = new Activity();
		from.setID(mbo.getString("source"));
		to.setID(mbo.getString("target"));
		constraint.setFromActivity(from);
		constraint.setToActivity(to);
		constraint.setType((String)dependency.get("constraintType"));

		constraint.put("_SAVEDCONSTRAINTTYPE", oldType);
		constraint.setLeadLagHours((Double)dependency.get("LEADLAGHOURS"));
		constraint.setOptimize((Boolean)dependency.get("OPTIMIZE"));
		if(mbo.toBeSaved()){
			constraint.put("OPERATION", "CONSTRAINTCHANGED");
		}else if(mbo.toBeDeleted()){
			constraint.put("OPERATION", "CONSTRAINTREMOVED");
		}
		schedule.mergeChangedConstraint(constraint);
	}

	/**
	 * Scans CONSTRAINT_TYPES: with internal true it matches column 0 and returns column 1,
	 * otherwise the reverse. START_END with true gives SF, FF with false gives END_END, and an
	 * unknown value in either direction gives FS.
	 */
	protected String getConstraintMaximoValue(String constraintTypeValue,boolean internal){

		int len = CONSTRAINT_TYPES.length;
		int firstIndex = (internal)? 0:1;
		int secondIndex = (firstIndex == 0)? 1:0;
		for(int i = 0;i < len;i++){
			if(CONSTRAINT_TYPES[i][firstIndex].equals(constraintTypeValue)){
				return CONSTRAINT_TYPES[i][secondIndex];
			}
		}

		return "FS";
	}

	/**
	 * Looks up both activities of the current schedule's project in SKDACTIVITY and copies WONUM
	 * and DESCRIPTION of each one's work order into htValues. For a task, the parent's number and
	 * description are added too, and the id is shown as parent(taskid), e.g. parent 1001 with task
	 * 10 gives 1001(10).
	 */
	private void setWorkOrderInformation(boolean from, String sourceID, String targetID, Hashtable<String, Object> htValues) throws RemoteException, MXException {
		GSMaxProjectAppBean appBean = (GSMaxProjectAppBean) app.getAppBean();
		Schedule schedule = appBean.loadSchedule();
		MboSetRemote skdActivitySet = MXServer.getMXServer().getMboSet("SKDACTIVITY", mboSetRemote.getUserInfo());
		skdActivitySet.setQbe("ID", sourceID);
		skdActivitySet.setQbe("SKDPROJECTID", schedule.getProjectId());
		MboRemote sourceActivity = skdActivitySet.getMbo(0);
		skdActivitySet.setQbe("ID", targetID);
		skdActivitySet.setQbe("SKDPROJECTID", schedule.getProjectId());
		// reset applies the new ID filter to the set; the source row was already read with the
		// first filter.
		skdActivitySet.reset();
		MboRemote targetActivity = skdActivitySet.getMbo(0);
		MboRemote sourceWorkOrder = sourceActivity.getMboSet("WORKORDER").getMbo(0);
		MboRemote targetWorkOrder = targetActivity.getMboSet("WORKORDER").getMbo(0);
		htValues.put("predWonumTaskId", sourceWorkOrder.getString("WONUM"));
		htValues.put("predDesc", sourceWorkOrder.getString("DESCRIPTION"));
		htValues.put("succWonumTaskId", targetWorkOrder.getString("WONUM"));
		htValues.put("succDesc", targetWorkOrder.getString("DESCRIPTION"));

		if (targetWorkOrder.getBoolean("ISTASK")) {
			MboRemote parentWorkOrder = targetWorkOrder.getMboSet("PARENT").getMbo(0);
			htValues.put("parentSuccWonum", parentWorkOrder.getString("WONUM"));
			htValues.put("parentSuccDesc", parentWorkOrder.getString("DESCRIPTION"));
			htValues.put("succWonumTaskId", parentWorkOrder.getString("WONUM") + "(" + targetWorkOrder.getString("TASKID") + ")");
		}
		
		if (sourceWorkOrder.getBoolean("ISTASK")) {
			MboRemote parentWorkOrder = sourceWorkOrder.getMboSet("PARENT").getMbo(0);
			htValues.put("parentPredWonum", parentWorkOrder.getString("WONUM"));
			htValues.put("parentPredDesc", parentWorkOrder.getString("DESCRIPTION"));
			htValues.put("predWonumTaskId", parentWorkOrder.getString("WONUM") + "(" + sourceWorkOrder.getString("TASKID") + ")");
		}
		// Closed only after both activities and their work orders have been read.
		skdActivitySet.close();
	}
}
