package psdi.common.commtmplt;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * Defines the remote interface for the recipients of a communication template
 */
public interface CommTmpltSendToSetRemote extends MboSetRemote {

    /**
     * True if a recipient other than currRecipient, not marked for deletion, has this type and id.
     */
    public boolean contains(MboRemote currRecipient, String type, String id) throws MXException, RemoteException;
}
