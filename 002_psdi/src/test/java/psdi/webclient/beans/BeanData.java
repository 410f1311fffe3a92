package psdi.webclient.beans;

import java.sql.PreparedStatement;
import java.util.Map;

import psdi.server.MXServer;
import psdi.webclient.controls.Messagebox;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.session.Http;
import psdi.webclient.system.session.WebClientSession;

/**
 * Test rows written with SQL, apps opened through the session, and events sent as the browser does.
 */
public class BeanData
{
    public static void sql(String sql, Object... params) throws Exception
    {
        // Parameters are bound by position, starting at 1, in the order given.
        try (PreparedStatement ps = MXServer.getMXServer().getDBConnection().prepareStatement(sql))
        {
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            ps.execute();
        }
    }

    public static String query(String sql, String... params) throws Exception
    {
        return MXServer.getMXServer().queryString(sql, params);
    }

    /**
     * The app loaded through a request, its main records limited by the where clause.
     */
    public static WebClientSession open(String app, String where) throws Exception
    {
        WebClientSession wcs = Http.loaded(app);
        DataBean appBean = wcs.getCurrentApp().getAppBean();
        // The where clause reaches the main records once the bean is reset.
        appBean.setUserWhere(where);
        appBean.reset();
        return wcs;
    }

    /**
     * One event in its own request; a row is sent with the target as the browser does.
     */
    public static void send(WebClientSession wcs, String type, String target, String value, int row) throws Exception
    {
        // A row of 0 or more is sent as a "[R:n]" suffix on the target. A null value goes as an
        // empty string.
        Http.send(wcs, "event", type, "targetid", row < 0 ? target : target + "[R:" + row + "]", "value", value == null ? "" : value);
    }

    public static int handle(WebClientSession wcs, String type, String target, Object value, int row)
    {
        // Dispatched in-process rather than as a request. A negative row becomes a null row.
        return wcs.handleEvent(new WebClientEvent(type, target, value, row < 0 ? null : Integer.toString(row), wcs));
    }

    /**
     * The text of the message box on screen, else of the last one waiting, or null.
     */
    public static String lastMessage(WebClientSession wcs)
    {
        if (wcs.getCurrentPage() instanceof Messagebox)
            return wcs.getCurrentPage().getProperty("value");
        Map<String, String> last = null;
        // The queue is walked to its end to keep the last box. An empty queue gives null.
        for (Map<String, String> m : wcs.getMessageBoxQueue())
            last = m;
        return last == null ? null : last.get("value");
    }
}
