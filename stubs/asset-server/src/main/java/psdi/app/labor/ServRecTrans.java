// Stands in for the asset server's service receipt transaction record.
package psdi.app.labor;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class ServRecTrans extends Mbo implements MboRemote
{
    public ServRecTrans(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    public MboRemote getPO() throws MXException, RemoteException
    {
        return getMboSet("PO").getMbo(0);
    }

    public void deleteChildReceipts() throws MXException, RemoteException
    {
        getMboSet("CHILDRECEIPTS").deleteAll(2L);
    }

    // One child receipt for each PO line under the received line
    public void createChildMatServLines() throws MXException, RemoteException
    {
        deleteChildReceipts();
        MboSetRemote children = getMboSet("CHILDRECEIPTS");
        MboSetRemote lines = getMboSet("CHILDPOLINES");
        MboRemote line;
        for (int i = 0; (line = lines.getMbo(i)) != null; i++)
        {
            MboRemote child = children.add();
            child.setValue("parentid", getLong("servrectransid"), 11L);
            child.setValue("ponum", getString("ponum"), 11L);
            child.setValue("positeid", getString("positeid"), 11L);
            child.setValue("polinenum", line.getInt("polinenum"), 11L);
            child.setValue("quantity", line.getDouble("orderqty"), 11L);
            child.setValue("currencycode", getString("currencycode"), 11L);
            child.setValue("exchangerate", getDouble("exchangerate"), 11L);
        }
    }
}
