// Stands in for the scheduler's constraint between two activities: its type (END_START ...), lead/lag hours and optimize flag.
package com.ibm.tivoli.maximo.skd.max.model;

import com.ibm.json.java.JSONObject;

@SuppressWarnings("serial")
public class Constraint extends JSONObject
{
	private Activity fromActivity;
	private Activity toActivity;

	public Activity getFromActivity()
	{
		return fromActivity;
	}

	public void setFromActivity(Activity fromActivity)
	{
		this.fromActivity = fromActivity;
	}

	public Activity getToActivity()
	{
		return toActivity;
	}

	public void setToActivity(Activity toActivity)
	{
		this.toActivity = toActivity;
	}

	public String getTypeForPersistence()
	{
		return (String) get("constraintType");
	}

	public void setType(String type)
	{
		put("constraintType", type);
	}

	public void setLeadLagHours(Double hours)
	{
		put("LEADLAGHOURS", hours);
	}

	public void setOptimize(Boolean optimize)
	{
		put("OPTIMIZE", optimize);
	}
}
