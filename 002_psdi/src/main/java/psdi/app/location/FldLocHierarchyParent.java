/*
 * Field class for the parent location of a location hierarchy row, passing OPERATING to the
 * location field base. initValue locks the field on new rows that sit in an owning location's
 * LOCHIERLOCONLY set. validate rejects a parent that equals the row's own location, that is
 * missing from the row's system (or from every system when none is set), or that is already
 * linked. getList narrows the lookup to locations present in the hierarchy.
 */
package psdi.app.location;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class FldLocHierarchyParent extends FldLocation
{
   
    public FldLocHierarchyParent(psdi.mbo.MboValue mbv) throws MXException
    {
        super(mbv,"OPERATING");
    }
    
    public void initValue() throws MXException, RemoteException
    {
     super.initValue();

     MboValue mv = getMboValue();
     LocHierarchy locH = (LocHierarchy) mv.getMbo();
     MboRemote owner = locH.getOwner();

     // The identity comparison checks that this row belongs to the very set the owner returns for
     // LOCHIERLOCONLY.
     if (
        locH.toBeAdded()
        && (owner != null)
        && (owner instanceof LocationRemote)
        && locH.getThisMboSet() == owner.getMboSet("LOCHIERLOCONLY"))
     {
            locH.setFieldFlag("parent", MboConstants.READONLY, true);
     }

     if (mv.isNull())
     {
        return;
     }



    }

    
    // Make sure self cannot be the parent location.
    // Make sure we are not trying to connect a system that's already
    // currently connected.
    public void validate()
        throws MXException,java.rmi.RemoteException

    {
      super.validate();

      MboValue mv = getMboValue();
      if (mv.isNull()) return;

      LocHierarchy locH = (LocHierarchy)mv.getMbo();

      String parent = mv.getString();
      String child = locH.getString("location");

      // A location cannot be its own parent: for example, location PUMP1 with parent PUMP1 fails
      // here.
      if (parent.equals(child)) {
         throw new psdi.util.MXApplicationException ("locations", "selfParentSameValue");
      }

      // Once the value is accepted, the parent stays editable only while a system is set.
      if (getMboValue("systemid").isNull())
          locH.setFieldFlag("parent", MboConstants.READONLY, true);
      else
          locH.setFieldFlag("parent", MboConstants.READONLY, false);
      
      if (getMboValue("systemid").isNull())
      {
          // With no system, the parent must be an ancestor in some system. With a system,
          // LOCANCESTOR must hold the parent's own row, with location and ancestor both equal to
          // the parent, in that system.
          if (locH.getMboSet("LOCANCESTORANYSYSTEM").isEmpty())
          {
             Object[] param = { parent };
             throw new psdi.util.MXApplicationException ("locations", "parentNotInAnySystem", param);
          }
      }
      else
      {
          MboSetRemote locAnSet =  locH.getMboSet(
                    "$locAncestor" + parent,
                    "LOCANCESTOR",
                    "location=:parent and ancestor=:parent and systemid=:systemid");
    
           if (locAnSet.isEmpty())
           {
               Object [] param = { parent, locH.getString("systemid")};
               throw new psdi.util.MXApplicationException ("locations", "locationIsNotInSystem", param);
           }
     
           locAnSet.reset();
      }

      MboRemote owner = locH.getOwner();
      MboSetRemote lochierset = null;
      // The system record decides which duplicate check runs, and a row with no LOCSYSTEM fails
      // outright.
      MboRemote locSys = locH.getMboSet("LOCSYSTEM").getMbo(0);

      if (locSys==null) {
          throw new psdi.util.MXApplicationException("locations","noSystemDefined");
      }
      locSys.getThisMboSet().reset();
      
      // For network systems, the owner's hierarchy rows are scanned: a LocSystem's root rows or a
      // Location's children. The check fails if the parent already appears there. Any other owner
      // leaves the set null and skips the check.
      if (locSys.getBoolean("network")){
          if (owner instanceof LocSystemRemote)
          {
             //save a walk through the whole tree by just checking the roots of this
             //system tree.
             lochierset = ((LocSystemRemote)owner).getMboSet("LOCHIERARCHY_CHILDREN");
          }
          else
          if (owner instanceof LocationRemote)
          {
             lochierset = ((LocationRemote)owner).getMboSet("CHILDREN");
          }

          if ((lochierset != null) && !lochierset.isEmpty())
          {
             MboRemote locHier = null;
             int index = 0;
             while ((locHier = lochierset.getMbo(index)) !=null)
             {
                 if (locHier.getString("location").equals(parent))
                 {
                    Object [] params = { parent, child, getMboValue("systemid").getString() };
                    throw new psdi.util.MXApplicationException("locations", "childExists", params);
                 }
                 index++;
             }
          }
      }
      else
      {
          // For other systems the check is skipped under a new owning location. Otherwise it fails
          // when LOCANCESTOR records the proposed parent as lying below this child in the same
          // system and site.
          if ((owner != null) && (owner instanceof LocationRemote) && owner.toBeAdded())
              return;

          psdi.mbo.SqlFormat sqf = new psdi.mbo.SqlFormat(
                  "ancestor=:1 and systemid=:2 and siteid=:3 and location=:4");
          sqf.setObject(1, "LOCANCESTOR", "ANCESTOR", child);
          sqf.setObject(2, "LOCANCESTOR", "SYSTEMID", locH.getString("systemid"));
          sqf.setObject(3, "LOCANCESTOR", "SITEID", locH.getString("siteid"));
          sqf.setObject(4, "LOCANCESTOR", "LOCATION", parent);
          
          MboSetRemote locAncSet =  locH.getMboSet(
                      "$getLocAnc" + child,
                      "LOCANCESTOR",
                      sqf.format());
          
          MboRemote locAnc = null;
          int index = 0;
          // The query already requires location to equal the parent, so any row it returns raises
          // the error.
          while ((locAnc = locAncSet.getMbo(index)) !=null)
          {
              if (locAnc.getString("location").equals(parent))
              {
                 Object [] params = { parent, child, getMboValue("systemid").getString() };
                 throw new psdi.util.MXApplicationException("locations", "childExists", params);
              }
              index++;
          }
          locAncSet.close();
      }      
    }

    public MboSetRemote getList() throws MXException, java.rmi.RemoteException {
      MboRemote locH = getMboValue().getMbo();

      // With no row or no child location, the inherited list is used unchanged.
      if ((locH == null) || locH.isNull("location"))
          return super.getList();
      
      String sqlWhere = null;
      if (!getMboValue("systemid").isNull()){
          sqlWhere = " and exists (select 1 from lochierarchy where lochierarchy.siteid = locations.siteid and lochierarchy.location = locations.location and lochierarchy.systemid = :systemid)";
      }
      else    
          sqlWhere = " and exists (select 1 from lochierarchy where lochierarchy.siteid = locations.siteid and lochierarchy.location = locations.location )";
      
      
      // The inherited list is fetched once to read its relationship clause, then the hierarchy
      // filter is appended and the list is rebuilt. For example, with a system set, only locations
      // that have a LOCHIERARCHY row in that system and site remain.
      MboSetRemote locationSet = super.getList();
      String relationWhere = locationSet.getRelationship();
      setListCriteria(relationWhere+sqlWhere);
      return super.getList();
    }
    
}
