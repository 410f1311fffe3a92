package psdi.webclient.beans.designer;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;

public class ExportSysBean extends DataBean
{
  protected void initialize() throws MXException, RemoteException
  {
    // Only when a user filter exists, it is widened so RECHOVERS rows always show. The extra
    // parentheses keep an "or" inside the user's clause from binding with the added term.
    if (this.userWhereClause != null)
      this.userWhereClause = ("((" + this.userWhereClause + ") or APP = 'RECHOVERS')");
    super.initialize();
  }

  public int selectrecord() throws MXException, RemoteException
  {
    try
    {
      WebClientEvent wce = this.clientSession.getCurrentEvent();
      String application = getMbo(wce.getRow()).getString("app");
      String eventURL = this.clientSession.getContextPath() + "/ui/" + application + ".xml?event=exportxml&targetid=" + application + "&" + this.clientSession.getUISessionUrlParameter() + this.clientSession.generateRetryCSRFTokenParameter();

      this.clientSession.getCurrentApp().openURL(eventURL, true);
    }
    catch (MXException | RemoteException e)
    {
      // A failure while reading the row or opening the export URL goes to the caller, which shows it.
      throw e;
    }
    catch (Exception e)
    {
      // Any other failure, such as an event without a row, is ignored and the event still counts as
      // handled.
      return ExportSysBean.EVENT_HANDLED;
    }

    return ExportSysBean.EVENT_HANDLED;
  }
}
