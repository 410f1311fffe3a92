// Stands in for the web client's request handler as beans call it: opening a dialog.
package psdi.webclient.system.controller;

public class RequestHandler
{
    public static int showDialog(SessionContext sc, String dialogId)
    {
        return sc.getWebClientSession().loadDialog(dialogId);
    }
}
