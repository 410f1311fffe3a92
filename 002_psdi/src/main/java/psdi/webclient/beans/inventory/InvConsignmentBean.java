/*
 * Prepares and cancels the inventory consignment dialog. On initialize, the first record of the
 * loaded set gets its editability flags set and the INVCONS bean's table is refreshed; on cancel,
 * a non-empty set is reset.
 */
package psdi.webclient.beans.inventory;

import java.rmi.RemoteException;

import psdi.app.inventory.InventoryRemote;
import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class InvConsignmentBean extends DataBean {

   
    @Override
    public void initialize() throws MXException, RemoteException
    {
        super.initialize();
        MboRemote invMbo = getMboSetRemote().getMbo(0);
        // The null check covers an empty set, where there is no first record to flag.
        if(invMbo != null)
            ((InventoryRemote)invMbo).setEditabilityFlags();
        app.getDataBean("INVCONS").refreshTable();
    }

    public int cancelDialog() throws MXException, RemoteException
    {
        if(!getMboSetRemote().isEmpty())
        {
            getMboSetRemote().reset();
        }
        return 1;
    }
}
