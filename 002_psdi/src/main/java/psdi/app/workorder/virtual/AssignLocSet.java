package psdi.app.workorder.virtual;

import com.ibm.tivoli.maximo.skd.app.SKDProject;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import psdi.app.workorder.AssignRepLoc;
import psdi.app.workorder.WO;
import psdi.mbo.DBShortcut;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSet;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * Non-persistent set listing the locations available for an assignment.
 * <p>
 * When used from the scheduler (SKD), set fromSKD to true and provide the
 * SKD project so locations are filtered by the project's calendar and shifts.
 */

public class AssignLocSet extends NonPersistentMboSet implements AssignLocSetRemote
{

	private boolean refresh = false;

	public AssignLocSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new AssignLoc(ms);
	}

	public void setRefresh(boolean refresh) throws MXException, RemoteException
	{
		this.refresh = refresh;
	}

	/**
	 * Return a set of access location to display
	 */
	public MboSetRemote getLocationSet() throws MXException, RemoteException
	{
		return getLocationSet(null);
	}

	/**
	 * Return a set of access location to display
	 */
	public MboSetRemote getLocationSet(MboSetRemote locationQuerySet) throws MXException, RemoteException
	{

		// Assumes the set holds at least one row carrying the requested from/to window.
		AssignLoc assignLocMbo = (AssignLoc) getMbo(0);
		Date toDate = assignLocMbo.getDate("todate");
		Date fromDate = assignLocMbo.getDate("fromdate");
		MboSetRemote locationSet = assignLocMbo.getMboSet("LOCATIONS");

		AssignRepLoc assignMbo = (AssignRepLoc) this.getOwner();
		// just to make sure when getLocationSet is calling from others,
		// not from the assignreploc mbo, it shouldn't break.
		if (assignMbo == null)
		{
			return locationSet;
		}
	     // if a location list is provided by bucket locations field, then we need to apply 
	     // the list of location locations to the locations selected by skd calendar
		 if (assignMbo.getOwner()==null && getFromSKD())
		 { //calculate the query location string as filter for locations
			 String whereClause="";
			 MboRemote locationQuery = null;
		      int j =0;
		      String or="";
		      String queryWhere="";
		      if ( locationQuerySet != null )
		      {
			      // build the where clause for locations from locationQuerySet
		    	  while ( (locationQuery = locationQuerySet.getMbo(j)) != null ) 
		    	  {
		    		  j++;
		    		  // Each saved query's where clause is wrapped in parentheses and ORed, so the
		    		  // location may match any one of them.
		    		  queryWhere+=or+"("+locationQuery.getString("whereclause")+")";
		    		  or = " or ";
		    	  }
		      }

			  // The project stores its shifts as a comma-separated list; each entry becomes one
			  // ORed shiftnum term.
			  String[] shifts = this.getSKDProject().getString("shiftnum").split(",");
              or ="";
              String shiftWhere ="";
			  for ( int i =0; i <shifts.length;++i)
			  {
					 // make up where clause for the query
				     SqlFormat shiftSqf= new SqlFormat("shiftnum = :1");
				     shiftSqf.setObject(1, "LOCATIONS", "SHIFTNUM",shifts[i]);
				     shiftWhere+=or+shiftSqf.format();
				     or = " or ";
			  }
			  
        	        	 SqlFormat calendarSqf = new SqlFormat(
        	        	 "exists (select 1 from locoper where calnum = :2 "+
        	        	 " and location = locations.location and siteid=locations.siteid and ");
        	        	 calendarSqf.setObject( 2, "LOCATIONS", "CALNUM",this.getSKDProject().getString("calnum"));
        	        	// build the where clause for locations
        	        	 whereClause=calendarSqf.format()+"("+shiftWhere+"))";
              if ( queryWhere.length() > 0)
              {
	              whereClause = whereClause +" and ("+queryWhere +")";
              }
	          locationSet.setWhere(whereClause);
 			  locationSet.reset();
		 }
		 else
		 {
			// no filter: list all locations
			locationSet.setWhere("1=1");
			locationSet.reset();
		 }
		  
		DBShortcut dbShortcut = new DBShortcut();
		UserInfo userInfo = getUserInfo();
		dbShortcut.connect(userInfo.getConnectionKey());

		Date minStartDate = null;
		Date maxFinishDate = null;

		MboRemote location = null;
		int i = 0;
		int j = 0;
		try
		{
			while ((location = locationSet.getMbo(i)) != null)
			{
				// The counter is incremented before use, so the per-location relationship names
				// start at $loch1.
				i++;

				// Drill up to find the highest parent
				// for each location to display the availability
				location.setValueNull("parent", 11L);
				String loc = location.getString("location");
				String siteId = location.getString("siteid");
				SqlFormat sqf = new SqlFormat("systemid=:1 and location=:2 and siteid=:3");
				String systemId = "";
				String parent = "";
				String topParent = "";

				// Use systemid to filter the begining parent since system id
				// is the unique id for the hierarchy
						
				MboRemote locSystem = location.getMboSet("LOCSYSTEMS_FOR_LOCATION").getMbo(0);
				if (locSystem != null)
				{
					systemId = locSystem.getString("systemid");

					sqf.setObject(1, "LOCHIERARCHY", "SYSTEMID", systemId);
					sqf.setObject(2, "LOCHIERARCHY", "location", loc);
					sqf.setObject(3, "LOCHIERARCHY", "SITEID", siteId);
					MboRemote locHierarchy = location.getMboSet("$loch" + i, "LOCHIERARCHY", sqf.format()).getMbo(0);
					parent = locHierarchy.getString("parent");
					topParent = parent;

					while (parent != null && !parent.isEmpty())
					{
						// j is never reset, so relationship names stay distinct across all
						// locations in the loop.
						j++;
						sqf.setObject(2, "LOCHIERARCHY", "location", parent);
						topParent = parent;
						parent = locHierarchy.getMboSet("$loch" + i + j, "LOCHIERARCHY", sqf.format()).getMbo(0).getString("parent");
					}
				}
				location.setValue("parent", topParent, 11L);

				// Find all minStart and maxFinish date for each location
				SqlFormat statement = new SqlFormat(userInfo, "select min(startdate), max(finishdate) from assignreploc where repairlocation=:1 and replocsiteid=:2 and status in (select value from synonymdomain where domainid = 'ASSTAT' and maxvalue = 'ASSIGNED')");
				statement.setObject(1, "LOCATIONS", "LOCATION", location.getString("location"));
				statement.setObject(2, "LOCATIONS", "SITEID", location.getString("siteid"));

				ResultSet rs = dbShortcut.executeQuery(statement.format());
				if (rs.next())
				{
					minStartDate = rs.getTimestamp(1);
					maxFinishDate = rs.getTimestamp(2);
				}

				// With no bookings, the whole window counts as free.
				if (minStartDate == null || maxFinishDate == null)
				{
					location.setValue("starttime", fromDate, 11L);
					location.setValue("availability", getDatesDiff(toDate, fromDate), 11L);
				}
				else if (fromDate.before(minStartDate) && toDate.before(minStartDate))
				{ // Case 1
					location.setValue("starttime", fromDate, 11L);
					location.setValue("availability", getDatesDiff(toDate, fromDate), 11L);
				}
				else if (fromDate.before(minStartDate) && toDate.after(minStartDate) && toDate.before(maxFinishDate))
				{ // Case 2
					location.setValue("starttime", fromDate, 11L);
					location.setValue("availability", getDatesDiff(minStartDate, fromDate), 11L);
				}
				else if (fromDate.before(minStartDate) && toDate.after(maxFinishDate))
				{ // Case 3
					location.setValue("starttime", fromDate, 11L);
					location.setValue("availability", getDatesDiff(minStartDate, fromDate), 11L);
				}
				else if ((fromDate.after(minStartDate) || fromDate.equals(minStartDate)) && (toDate.before(maxFinishDate) || toDate.equals(maxFinishDate)))
				{ // Case 4
					location.setValueNull("starttime", 11L);
					location.setValueNull("availability", 11L);
					locationSet.remove(location);
					i--;
				}
				else if ((fromDate.after(minStartDate) || fromDate.equals(minStartDate)) && fromDate.before(maxFinishDate) && toDate.after(maxFinishDate))
				{ // Case 5
					location.setValue("starttime", maxFinishDate, 11L);
					location.setValue("availability", getDatesDiff(toDate, maxFinishDate), 11L);
				}
				else if (fromDate.after(maxFinishDate))
				{ // Case 6
					location.setValue("starttime", fromDate, 11L);
					location.setValue("availability", getDatesDiff(toDate, fromDate), 11L);
				}

			}
		}
		catch (SQLException sqle)
		{
			sqle.printStackTrace();
			throw new MXSystemException("system", "sql", sqle);
		}
		finally
		{
			dbShortcut.close();
		}

		return locationSet;

	}

	/**
	 * return the date differences in hours
	 */
	public double getDatesDiff(Date toDate, Date fromDate) throws MXException, RemoteException
	{
		double summaryhrs = 0;
		int minutes = 0;
		int startminutes = 0;
		int finishminutes = 0;

		double startmin = (double) (fromDate.getTime()) / (double) 60000;
		double finishmin = (double) (toDate.getTime()) / (double) 60000;

		Double newstartMinutes = new Double(startmin);
		startminutes = newstartMinutes.intValue();
		Double newFinishMinutes = new Double(finishmin);
		finishminutes = newFinishMinutes.intValue();

		minutes = finishminutes - startminutes;
		summaryhrs = new Double(minutes) / new Double(60);

		return summaryhrs;
	}

	 public boolean fromSKD = false;
	  public void setFromSKD(boolean fromSKD) throws MXException, RemoteException
	    {
	        this.fromSKD = fromSKD;
	     }
	  public boolean getFromSKD() throws MXException, RemoteException
	    {
	        return this.fromSKD;
	    }
	   
	    
	  public WO wo = null;
      public void setWO(WO wo) throws MXException, RemoteException
      {
          this.wo = wo;
      }
      public WO getWO() throws MXException, RemoteException
      {
          return this.wo;
      }

	  public SKDProject skdProject = null;
	  public void setSKDProject(SKDProject skdProject) throws MXException, RemoteException
      {
          this.skdProject = skdProject;
      }
      public SKDProject getSKDProject() throws MXException, RemoteException
      {
          return this.skdProject;
      }

}
