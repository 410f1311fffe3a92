// Stands in for the asset server's asset attribute set.
package psdi.app.assetcatalog;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class AssetAttributeSet extends MboSet
{
    private Vector newAttributes = new Vector();

    public AssetAttributeSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    // The attributes added and validated in this unit of work
    public Vector getNewAttributeVector()
    {
        return newAttributes;
    }
}
