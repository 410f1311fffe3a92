// Stands in for the scheduler's loaded schedule of a project: the activities in the project's window (SKDACTIVITY), their constraints (SKDCONSTRAINT), and the constraint changes to save.
package com.ibm.tivoli.maximo.skd.max.model;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.scheduler.GanttUtil;

import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class Schedule
{
	private String projectId;
	private Map<String, Activity> activities = new HashMap<>();
	private List<Constraint> changed = new ArrayList<>();

	// Loads the project's activities that start inside its window (or have no start); a constraint with one end
	// left out is listed on the loaded end as a missing dependency.
	public Schedule(long projectId) throws MXException, RemoteException
	{
		this.projectId = Long.toString(projectId);
		Connection c = MXServer.getMXServer().getDBConnection();
		try
		{
			try (PreparedStatement ps = c.prepareStatement("select a.id from skdactivity a join skdproject p on p.skdprojectid = a.skdprojectid where a.skdprojectid = ?"
					+ " and (a.startdate is null or ((p.startdate is null or a.startdate >= p.startdate) and (p.finishdate is null or a.startdate <= p.finishdate)))"))
			{
				ps.setLong(1, projectId);
				try (ResultSet rs = ps.executeQuery())
				{
					while (rs.next())
					{
						Activity a = new Activity();
						a.setID(GanttUtil.getTreeGridID(rs.getString(1)));
						activities.put(a.getID(), a);
					}
				}
			}
			try (PreparedStatement ps = c.prepareStatement("select fromid, toid, constrainttype, leadlaghours, optimize from skdconstraint where skdprojectid = ?"))
			{
				ps.setLong(1, projectId);
				try (ResultSet rs = ps.executeQuery())
				{
					while (rs.next())
					{
						Activity from = activities.get(GanttUtil.getTreeGridID(rs.getString(1)));
						Activity to = activities.get(GanttUtil.getTreeGridID(rs.getString(2)));
						if (from != null && to != null)
						{
							Constraint con = new Constraint();
							con.setFromActivity(from);
							con.setToActivity(to);
							con.setType(rs.getString(3));
							con.setLeadLagHours(rs.getDouble(4));
							con.setOptimize(rs.getInt(5) == 1);
							from.getFromConstraints().add(con);
							to.getToConstraints().add(con);
						}
						else if (from != null || to != null)
						{
							JSONObject dep = new JSONObject();
							dep.put("fromActivity", rs.getString(1));
							dep.put("toActivity", rs.getString(2));
							dep.put("constraintType", rs.getString(3));
							dep.put("LEADLAGHOURS", rs.getDouble(4));
							dep.put("OPTIMIZE", rs.getInt(5) == 1);
							Activity loaded = from != null ? from : to;
							String property = from != null ? "_MISSING_TO_DEPENDENCIES" : "_MISSING_FROM_DEPENDENCIES";
							if (loaded.get(property) == null)
								loaded.put(property, new JSONArray());
							((JSONArray) loaded.get(property)).add(dep);
						}
					}
				}
			}
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", new Object[] { e.getMessage() }, e);
		}
	}

	public String getProjectId()
	{
		return projectId;
	}

	public Activity getActivityForId(String id)
	{
		return activities.get(id);
	}

	// Keeps the latest change of each pair of activities.
	public void mergeChangedConstraint(Constraint constraint)
	{
		for (int i = 0; i < changed.size(); i++)
		{
			Constraint c = changed.get(i);
			if (c.getFromActivity().getID().equals(constraint.getFromActivity().getID()) && c.getToActivity().getID().equals(constraint.getToActivity().getID()))
			{
				changed.set(i, constraint);
				return;
			}
		}
		changed.add(constraint);
	}

	// Writes the kept changes: a changed constraint is updated, a removed one deleted.
	public void saveChangedConstraints() throws MXException, RemoteException
	{
		Connection c = MXServer.getMXServer().getDBConnection();
		try
		{
			for (Constraint con : changed)
			{
				boolean removed = "CONSTRAINTREMOVED".equals(con.get("OPERATION"));
				try (PreparedStatement ps = c.prepareStatement(removed ? "delete from skdconstraint where skdprojectid = ? and fromid = ? and toid = ?"
						: "update skdconstraint set constrainttype = ?, leadlaghours = ?, optimize = ? where skdprojectid = ? and fromid = ? and toid = ?"))
				{
					int i = 1;
					if (!removed)
					{
						ps.setString(i++, con.getTypeForPersistence());
						ps.setDouble(i++, (Double) con.get("LEADLAGHOURS"));
						ps.setInt(i++, Boolean.TRUE.equals(con.get("OPTIMIZE")) ? 1 : 0);
					}
					ps.setLong(i++, Long.parseLong(projectId));
					ps.setString(i++, con.getFromActivity().getID());
					ps.setString(i, con.getToActivity().getID());
					ps.executeUpdate();
				}
			}
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", new Object[] { e.getMessage() }, e);
		}
		changed.clear();
	}
}
