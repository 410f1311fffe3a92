// Stands in for the scheduler's activity: its JSON properties and the constraints it is an end of.
package com.ibm.tivoli.maximo.skd.max.model;

import java.util.ArrayList;
import java.util.List;

import com.ibm.json.java.JSONObject;

@SuppressWarnings("serial")
public class Activity extends JSONObject
{
	private List<Constraint> fromConstraints = new ArrayList<>();
	private List<Constraint> toConstraints = new ArrayList<>();

	public String getID()
	{
		return (String) get("id");
	}

	public void setID(String id)
	{
		put("id", id);
	}

	// The constraints that start at this activity.
	public List<Constraint> getFromConstraints()
	{
		return fromConstraints;
	}

	// The constraints that end at this activity.
	public List<Constraint> getToConstraints()
	{
		return toConstraints;
	}
}
