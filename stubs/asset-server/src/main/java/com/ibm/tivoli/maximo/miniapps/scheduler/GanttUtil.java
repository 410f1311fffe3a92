// Stands in for the scheduler mini-app's Gantt helpers.
package com.ibm.tivoli.maximo.miniapps.scheduler;

public class GanttUtil
{
	public static final String ACTIVITY_PREFIX = "ACTV_";

	// The Gantt tree grid's id of an activity: the activity id behind a five-character prefix.
	public static String getTreeGridID(String activityId)
	{
		return ACTIVITY_PREFIX + activityId;
	}
}
