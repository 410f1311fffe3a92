// Stands in for the web client's application bean: the data bean of an application's main records.
package psdi.webclient.system.beans;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import psdi.mbo.MboRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.webclient.system.session.WebClientSession;

public class AppBean extends DataBean
{
    public int SAVE() throws MXException, RemoteException
    {
        getMboSet().save();
        return EVENT_HANDLED;
    }

    // Deletes the current record and saves.
    public int DELETE() throws MXException, RemoteException
    {
        delete();
        save();
        return EVENT_HANDLED;
    }

    public void gotoTab(WebClientSession wcs, String tab)
    {
        wcs.getCurrentApp().setCurrentTab(tab);
    }

    public ResultsBean getResultsBean()
    {
        return (ResultsBean) app.getResultsBean();
    }

    // Starts the active workflow process that starts on its own for the record's object (WFPROCESS),
    // recording its instance (WFINSTANCE); without one, workflow/CantLaunch.
    public void autoInitiateWorkflow() throws RemoteException, MXException
    {
        MboRemote mbo = getMbo();
        String process = MXServer.getMXServer().queryString("select processname from wfprocess where upper(objectname) = ? and active = 1 and autoinit = 1", mbo.getName());
        if (process == null)
            throw new MXApplicationException("workflow", "CantLaunch", new Object[] { mbo.getName() });
        try (PreparedStatement ps = MXServer.getMXServer().getDBConnection().prepareStatement("insert into wfinstance(processname, ownertable, ownerid) values (?, ?, ?)"))
        {
            ps.setString(1, process);
            ps.setString(2, mbo.getName());
            ps.setLong(3, mbo.getUniqueIDValue());
            ps.executeUpdate();
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", new Object[] { e.getMessage() }, e);
        }
    }
}
