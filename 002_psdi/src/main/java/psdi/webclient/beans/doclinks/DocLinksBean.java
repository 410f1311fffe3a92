package psdi.webclient.beans.doclinks;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.app.doclink.DoclinksSetRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.RelationInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.session.WebClientSession;

public class DocLinksBean extends DataBean
{
  public psdi.mbo.MboSetRemote getMboSetRemote()
    throws MXException, RemoteException
  {
    try
    {
      boolean newMbo = false;
      MboRemote mbo = null;

      if (this.app != null)
      {
        AppBean appBean = (AppBean)this.app.getAppBean();
        if (appBean != null) {
          mbo = appBean.getMbo();

          if (mbo != null)
            newMbo = mbo.toBeAdded();

          // For an asset with SYSTEMLEVASSETDOCS on and bound through DOCLINKS, the bean rebinds
          // to DOCLINKS_ASSETID when that relationship exists.
          if ((mbo != null) && (mbo.isBasedOn("ASSET")))
          {
            boolean systemLevelAssetIdInsteadOfAssetUid = ((Mbo)mbo).getMboServer().getMaxVar().getBoolean("SYSTEMLEVASSETDOCS", mbo.getOrgSiteForMaxvar("SYSTEMLEVASSETDOCS"));

            if ((systemLevelAssetIdInsteadOfAssetUid) && (this.parentRelationship != null) && (this.parentRelationship.equalsIgnoreCase("DOCLINKS")))
            {
              RelationInfo ri = ((Mbo)mbo).getMboSetInfo(mbo.getName()).getRelationInfo("DOCLINKS_ASSETID");

              if (ri != null) {
                setParent(this.parent, "DOCLINKS_ASSETID");
              }
            }
          }
        }
      }

      MboSetRemote doclinksSet = null;
      Vector<MboRemote> newmbos = null;

      // For an unsaved owner, pending attachments are taken out of the old set before super
      // rebuilds it, then put back, so refetching does not lose them.
      if ((newMbo) && (this.mboSetRemote != null))
        newmbos = ((DoclinksSetRemote)this.mboSetRemote).saveNewMbos();

      doclinksSet = super.getMboSetRemote();

      if (newmbos != null) {
        ((DoclinksSetRemote)doclinksSet).replaceNewMbos(newmbos, doclinksSet);
      }

      AppInstance appInstance = this.sessionContext.getCurrentApp();

      // The read-only flag is recomputed on every fetch so it follows the current app's save access.
      if (doclinksSet != null) {
        if (!appInstance.hasSaveAccess())
          doclinksSet.setFlag(MboConstants.READONLY, true);
        else
          doclinksSet.setFlag(MboConstants.READONLY, false);
      }
      return doclinksSet;
    }
    catch (MXException | RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      // Any other failure is printed and null is returned.
      e.printStackTrace();
    }
    return null;
  }

  protected void initialize()
    throws MXException, RemoteException
  {
    super.initialize();

    if (getCurrentRow() < 0)
      setCurrentRow(0);
  }

  protected void initializeControl()
    throws MXException, RemoteException
  {
    // Runs only the base initialization and skips the row positioning in initialize.
    super.initialize();
  }

  public synchronized int execute()
    throws MXException, RemoteException
  {
    this.parent.fireStructureChangedEvent();
    setCurrentRow(0);
    return 1;
  }

  public synchronized boolean isEmpty()
    throws MXException, RemoteException
  {
    boolean empty = super.isEmpty();
    if (empty) {
      return empty;
    }
    MboRemote mbo = null;

    // Empty when every remaining attachment is marked for deletion
    for (int i = 0; (mbo = this.mboSetRemote.getMbo(i)) != null; i++) {
      if (!mbo.toBeDeleted()) {
        return false;
      }
    }

    return true;
  }

  public int instantdelete()
    throws MXException
  {
    AppInstance appInstance = this.sessionContext.getCurrentApp();

    if (!appInstance.hasSaveAccess()) {
      throw new MXApplicationException("access", "notauthorized");
    }

    WebClientEvent evt = this.clientSession.getCurrentEvent();
    int msgRet = evt.getMessageReturn();

    // A negative return means the user has not answered yet. The exception asks the yes/no/cancel
    // question, and the handler runs again with the answer. Only Yes deletes.
    if (msgRet < 0) {
      throw new MXApplicationYesNoCancelException("docdeleteid", "doclink", "attachmentDelete");
    }

    if (msgRet == WebClientSession.MSG_BTNYES) {
      int retCode = super.instantdelete();

      boolean fromMainApp = true;
      DataBean appbean = this.app.getAppBean();
      if ((this.parent != null) && (this.parent != appbean)) {
        fromMainApp = false;
      }

      // For attachments under a child table row, the main app bean is saved so the deletion is
      // stored. The listener is removed during the save and added back even when the save fails,
      // and the parent row is restored afterwards.
      if ((!fromMainApp) && (this.parent.boundToTable()))
        try
        {
          int row = this.parent.getCurrentRow();
          this.parent.removeListener(this);
          DataBean db = this.app.getAppBean();
          try
          {
            db.save();
          }
          finally
          {
            this.parent.addListener(this);
          }
          this.parent.setCurrentRow(row);
        }
        catch (RemoteException e)
        {
          throw new MXSystemException("system", "remote", e);
        }


      return retCode;
    }

    return 1;
  }
}
