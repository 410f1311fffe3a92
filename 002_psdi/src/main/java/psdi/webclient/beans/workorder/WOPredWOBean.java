package psdi.webclient.beans.workorder;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.app.workorder.WORemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.beans.MultiselectDataBean;
import psdi.webclient.system.controller.ControlHandler;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

/**
 *
 * Bean running behind the dialogs that allow the user to select predecessor WOs or
 * predecessor tasks.
 *
 */
public class WOPredWOBean extends MultiselectDataBean
{
    /**
     * Builds the dialog's option list by copying the sibling or child work orders into the
     * WOTASKLOOKUP set, dropping the current record, resetting relationship fields and
     * preselecting existing predecessors.
     */
    @Override
    public MboSetRemote getMboSetRemote() throws MXException, RemoteException
    {

        ControlHandler triggerField = this.creatingEvent.getSourceControl();
        triggerField.getProperties().getString("dataattribute");
        String datasrc = triggerField.getProperties().getString("datasrc");
        DataBean woBean = app.getAppBean();
        MboSetRemote wochildrenset = null, newWOTaskSet = null;
        // "MAINRECORD" means the dialog was opened for the application's main work order; any
        // other datasrc is treated as a selected child row.
        if (datasrc.equals("MAINRECORD"))
        {
            // this selection is for the parent WO
            wochildrenset = woBean.getMbo().getMboSet("WOSIBLINGS");
            newWOTaskSet = woBean.getMbo().getMboSet("WOTASKLOOKUP"); 
            ((WORemote) woBean.getMbo()).clearSkipCopyFields();
        }
        else
        {
            // this selection is for a child WO
            wochildrenset = woBean.getMbo().getMboSet("SHOWCHILDREN");
            newWOTaskSet = woBean.getMbo().getMboSet("WOTASKLOOKUP");
            ((WORemote) woBean.getMbo()).clearSkipCopyFields();
        }

        // Clear the lookup set before copying the reference set into it.
        int count = newWOTaskSet.count();
        // Rows are removed from the highest index down so that each removal does not shift the
        // indexes still to be visited.
        for (int i = count - 1; i > -1; i--)
        {
            newWOTaskSet.remove(i);
        }
        // Clear the app of the lookup set before the copy.
        newWOTaskSet.setApp("");
        ((MboSet)wochildrenset).copy(newWOTaskSet, 2L);
        // Now, remove the current WO from the set that is a viable option for
        // predecessors
        count = newWOTaskSet.count();
        // Walks backwards for the same reason as the clearing loop, since matching rows are
        // removed during the scan.
        for (int row = count - 1; row > -1; row--)
        {
            if (datasrc.equals("MAINRECORD"))
            {
                // this selection is for the parent WO
                if (newWOTaskSet.getMbo(row).getString("displaywonum").equals(woBean.getMbo().getString("wonum"))) 
                {
                    newWOTaskSet.remove(row);
                }
            }
            else
            {
                // this selection is for the child WO
                if (newWOTaskSet.getMbo(row).getString("displaywonum").equals(wochildrenset.getMbo().getString("wonum"))) 
                {
                    newWOTaskSet.remove(row);
                }
            }
        }

        // An empty set is returned early, after adding and removing one row, so the defaulting and
        // preselection steps never run on it.
        if (newWOTaskSet.isEmpty())
        {
            newWOTaskSet.add(2L);
            newWOTaskSet.remove(0);
            return newWOTaskSet;
        }
        
        // Default all the relationship values.
        // After copying the results over, we have to copy indivdual fields that are default.
        Mbo newWOTask = null;
        int ii = 0;
        // getMbo returns null once the index passes the last row, which is what ends this loop;
        // the count is not used.
        while ((newWOTask = (Mbo) newWOTaskSet.getMbo(ii)) != null)
        {
            // Copied rows keep the source values, so reltype and leadlaghours are reset to their
            // field defaults before existing relations overwrite them.
            newWOTask.setValue("reltype", newWOTask.getMboValue("reltype").getDefault(), MboConstants.NOACCESSCHECK);
            newWOTask.setValue("leadlaghours", newWOTask.getMboValue("leadlaghours").getDefault(), MboConstants.NOACCESSCHECK);
            ii++;
        }
 
        
        // Select the items from this set that are already selected as predecessors in the WO/Task.
        MboSetRemote predecessorSet = null;
        if (datasrc.equals("MAINRECORD"))
        {
            // this selection is for the parent WO
            predecessorSet = woBean.getMbo().getMboSet("WOTASKRELATION");
        }
        else
        {
            // this selection is for the child WO
            predecessorSet = wochildrenset.getMbo().getMboSet("WOTASKRELATION");
        }
        count = predecessorSet.count();
        MboRemote predecessor = null;
        for (int i = 0; i < count; i++)
        {
            predecessor = predecessorSet.getMbo(i);
            
            // Every row whose displaywonum equals predwonum is selected, so duplicate work order
            // numbers would all be marked.
            for (int x = 0; newWOTaskSet.getMbo(x) != null; x++) 
            {
                if (newWOTaskSet.getMbo(x).getString("displaywonum").equals(predecessor.getString("predwonum")))
                {
                    newWOTaskSet.getMbo(x).select();
                    newWOTaskSet.getMbo(x).setValue("reltype", predecessor.getString("reltype"), MboConstants.NOACCESSCHECK);
                    newWOTaskSet.getMbo(x).setValue("leadlaghours", predecessor.getFloat("leadlaghours"), MboConstants.NOACCESSCHECK);
                }
            }
        }
        
        // An empty set gets a row added and removed again before it is returned.
        if (newWOTaskSet.isEmpty())
        {
            newWOTaskSet.add(2L);
            newWOTaskSet.remove(0);
        }
        
        
        
        return newWOTaskSet;

    }

    /**
     * Applies the dialog selection to the record's WOTASKRELATION set: unselected relations are
     * deleted, kept ones updated and new ones added, and the selection is then written as text to
     * the triggering attribute.
     */
    public int selectPredWos() throws MXException, RemoteException
    {

        ControlHandler triggerField = this.creatingEvent.getSourceControl();
        String dataattr = triggerField.getProperties().getString("dataattribute");
        String datasrc = triggerField.getProperties().getString("datasrc");
        DataBean mboDataBean = app.getDataBean(datasrc);
        DataBean woBean = app.getAppBean();

        MboRemote mbo = mboDataBean.getMbo();
        MboSetRemote wochildrenset = woBean.getMbo().getMboSet("SHOWCHILDREN");
        
       
        // Retrieve the selected Workorders items from this dialog set.
        Vector selected = getMboSet().getSelection();
        
        // Select/deselect/create the statements in the databean's reference WORKORDER UI set.
        MboSetRemote predessorSet = mbo.getMboSet("WOTASKRELATION");
        int count = predessorSet.count();
        boolean exists = false;
        boolean stillSelected = false;
        // First, delete any items from this predecessor set that are no longer to
        // be a predecessor.
      
        for (int i = 0; i < count; i++)
        {
            // find out if this one is still selected.
            stillSelected = false;
            for (int x = 0; x < selected.size(); x++) 
            {
                MboRemote selmbo = (MboRemote) selected.elementAt(x);
                if (mbo.getBoolean("istask"))
                {
                    if (selmbo.getString("taskid").equals(predessorSet.getMbo(i).getString("predtaskid")))
                    {
                        stillSelected = true;
                        break;
                    }
                }                            
                else
                {
                    if (selmbo.getString("displaywonum").equals(predessorSet.getMbo(i).getString("predwonum")))
                    {
                        stillSelected = true;
                        break;
                    }
                }
            }
            
            if (! stillSelected)
            {
                // get rid of this one so it won't end up in the WO/Task
                predessorSet.getMbo(i).delete();
            }
        } 


        // Now to add any new or update any rel type and/or lead/lag hours.
        for (int x = 0; x < selected.size(); x++) 
        {
            MboRemote selmbo = (MboRemote) selected.elementAt(x);
            exists = false;
            // The count is read again on every pass because rows added in earlier passes change
            // the size of the set.
            count = predessorSet.count();
            
            for (int i = 0; i < count; i++) 
            {
                // Existing relations are matched on predrefwonum, unlike the deletion pass, which
                // matches on predtaskid or predwonum.
                if (predessorSet.getMbo(i).getString("predrefwonum").equals(selmbo.getString("displaywonum")))
                {
                    // if it is already there, update the reltype and leadlaghrs
                    exists = true;
                    predessorSet.getMbo(i).setValue("reltype", selmbo.getString("reltype"), MboConstants.NOACCESSCHECK);
                    predessorSet.getMbo(i).setValue("leadlaghours", selmbo.getFloat("leadlaghours"), MboConstants.NOACCESSCHECK);
                    break;
                }
            }
            
            // if it didn't exist in the WO statements, get it over there.
            if (! exists)
            {
                // This stays null when no child work order number matches, and a task then
                // receives a null predrefwonum.
                String predrefwonum = null;
                for (int i = 0; i < wochildrenset.count(); i++)
                {
                    if (selmbo.getString("displaywonum").equals(wochildrenset.getMbo(i).getString("wonum")))
                    {
                        predrefwonum = wochildrenset.getMbo(i).getString("wonum");
                        break;
                    }
                }
                // add makes the new row current, so the setValue calls on the set below write into
                // that row.
                predessorSet.add();
                // if this is a task, add setting predrefwonum  from the wo
                // and predwonum and predtaskid from the parent and taskid, respectively of wo.
                if (mbo.getBoolean("istask"))
                {        
                    predessorSet.setValue("predrefwonum", predrefwonum );
                    predessorSet.setValue("predwonum", selmbo.getString("parent") );
                    predessorSet.setValue("predtaskid", selmbo.getString("taskid") );
                }
                else
                {
                    // if adding a WO, predrefwonum is same as predwonum
                    predessorSet.setValue("predrefwonum", selmbo.getString("displaywonum") );
                    predessorSet.setValue("predwonum", selmbo.getString("displaywonum") );
                }
                    
                predessorSet.setValue("reltype", selmbo.getString("reltype"), MboConstants.NOACCESSCHECK);
                predessorSet.setValue("leadlaghours", selmbo.getFloat("leadlaghours"), MboConstants.NOACCESSCHECK);
            }
        }

        // Build the comma-separated list of selected predecessors and store it on the record.
        String predwos = "";
        for (int x = 0; x < selected.size(); x++) 
        {
            MboRemote selmbo = (MboRemote) selected.elementAt(x);

            // A comma goes before every entry after the first; with nothing selected the attribute
            // is set to an empty string.
            if (!predwos.equals("")) predwos += ",";

            if (mbo.getBoolean("istask"))
            {
                predwos = predwos + selmbo.getString("taskid");
            }
            else
            {
                predwos = predwos + selmbo.getString("displaywonum");
            }
        }

        
        mbo.setValue(dataattr, predwos, MboConstants.NOACCESSCHECK);
        mboDataBean.refreshTable();

        // close the dialog, and update the tree/datatable
        Utility.sendEvent(new WebClientEvent("dialogclose", sessionContext.getCurrentPageId(), null, sessionContext));
        sessionContext.queueRefreshEvent();

        return 1;
    }

}
