/*
 * Remote interface of a communication template record. Callers add recipients from person, group
 * or role sets, build send-to lists from relationships, and send messages, either alone, for a
 * target record, or for a target and the record that started the send. The interface also covers
 * status changes, a deactivation check, a test of whether a recipient exists, and a substituted
 * flag.
 */
package psdi.common.commtmplt;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashSet;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * Defines the remote interface for the CommTemplate mbo
 */
public interface CommTemplateRemote extends MboRemote {

    public void addPersonRecipients(MboSetRemote personSet) throws MXException, RemoteException;

    public void addGroupRecipients(MboSetRemote groupSet) throws MXException, RemoteException;

    public void addRoleRecipients(MboSetRemote roleSet) throws MXException, RemoteException;

    public String updateRecipientList(String listName) throws MXException, RemoteException;

    public void sendMessage() throws MXException, RemoteException;

    public void sendMessage(MboRemote targetMbo) throws MXException, RemoteException;

    public void sendMessage(MboRemote targetMbo, MboRemote originatingMbo) throws MXException, RemoteException;

    public String convertSendTo(String relationship, MboRemote owner) throws MXException, RemoteException;

    /**
     * The overloads differ by messagetype, and convertSendToMap takes the same arguments but
     * returns a HashSet of strings instead of one String.
     */
    public String convertSendTo(String relationship, MboRemote owner, String messagetype) throws MXException, RemoteException;

    public HashSet<String> convertSendToMap(String relationship, MboRemote owner, String messagetype) throws MXException, RemoteException;

    public void changeStatus(String status, Date asOfDate) throws MXException, RemoteException;

    /**
     * canDeactivate returns nothing, so it can only refuse by throwing MXException.
     */
    public void canDeactivate() throws MXException, RemoteException;

    public boolean exists(MboRemote currRecipient, String type, String id) throws MXException, RemoteException;

    public void getDocLinksFromSelectedFolder(MboRemote mbo, MboSetRemote relatedDocLinkSet) throws MXException, RemoteException;

    /**
     * This method and setSubstituted declare only RemoteException, unlike the other methods.
     */
    public boolean isSubstituted() throws RemoteException;

    public void setSubstituted(boolean substituted) throws RemoteException;
}
