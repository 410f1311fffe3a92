/*
 * Checks the DM service end to end against the server database. Looking the service up registers
 * its listener caches in the Maximo cache, and deleting an object structure reaches those caches.
 * A schema compare against a named target records its result. compareDatabase returns before its
 * work is done, so both tests poll up to 100 times at 100 ms for a dmcompare row or a logged
 * event.
 */
package psdi.dm;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

import psdi.dm.changetracking.DMEventListenerCache;
import psdi.dm.collection.DMCollEventListnerCache;
import psdi.iface.mos.ObjectStructureCache;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;

class DMServiceTest
{
	/**
	 * Binds the one parameter and returns the first column of every row, in the order the database
	 * gives.
	 */
	static List<String> read(String sql, String pkg) throws Exception
	{
		List<String> rows = new ArrayList<>();
		try (PreparedStatement ps = MXServer.getMXServer().getDBConnection().prepareStatement(sql))
		{
			ps.setString(1, pkg);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
					rows.add(rs.getString(1));
			}
		}
		return rows;
	}

	@Test
	void registersCachesAndListenerAndComparesOnAThread() throws Exception
	{
		MXServer server = MXServer.getMXServer();
		try (Statement st = server.getDBConnection().createStatement())
		{
			// Seeds an object structure MXTMP over MAXAPPS, which getObjects is expected to report
			// as exactly that one object.
			st.execute("insert into maxintobject(maxintobjectid, intobjectname) values (9201, 'MXTMP')");
			st.execute("insert into maxintobjdetail(maxintobjdetailid, intobjectname, objectname, objectorder) values (9201, 'MXTMP', 'MAXAPPS', 1)");
		}
		DMServiceRemote dm = (DMServiceRemote) server.lookup("DM");
		assertSame(dm.getDMEventListenerMgr(), server.getFromMaximoCache("DMEVENTLISTENER"));
		assertSame(DMCollEventListnerCache.getInstance().getCache(), server.getFromMaximoCache("DMCOLLEVENTLISTENER"));
		assertSame(DMEventListenerCache.getInstance().getCache(), dm.getDMEventListenerMgr());
		assertEquals(java.util.Set.of("MAXAPPS"), dm.getDMEventListenerMgr().getObjects("MXTMP"));

		// deleting the structure reaches the registered listener, which drops it from the caches
		assertNotNull(ObjectStructureCache.getInstance().getMosInfo("MXTMP"));
		MboSetRemote set = server.getMboSet("MAXINTOBJECT", server.getSystemUserInfo());
		set.setWhere("intobjectname = 'MXTMP'");
		set.getMbo(0).delete();
		set.save();
		assertNull(ObjectStructureCache.getInstance().getMosInfo("MXTMP"));
		assertNull(dm.getDMEventListenerMgr().getObjects("MXTMP"));

		// The target T1 is resolved from this property. DB_CLOSE_DELAY=-1 keeps the in-memory H2
		// database alive after the setup connection below closes, so the compare still finds the
		// table.
		System.setProperty("mxe.dm.target.T1.url", "jdbc:h2:mem:dmtarget;DB_CLOSE_DELAY=-1");
		try (Connection t = DriverManager.getConnection("jdbc:h2:mem:dmtarget;DB_CLOSE_DELAY=-1"); Statement st = t.createStatement())
		{
			// In this target, APP is 10 characters and APPTYPE is missing, while DESCRIPTION
			// matches, which gives the three kinds of message checked below.
			st.execute("create table maxapps(maxappsid bigint, app varchar(10), description varchar(100))");
		}
		dm.compareDatabase("T1", "PKG1", "", server.getSystemUserInfo());
		List<String> status = List.of();
		// Waits at most about 10 seconds for the compare to write its status row.
		for (int i = 0; i < 100 && status.isEmpty(); i++)
		{
			Thread.sleep(100);
			status = read("select status from dmcompare where pkgname = ?", "PKG1");
		}
		assertEquals(List.of("COMPLETE"), status);
		List<String> msgs = read("select message from dmcomparemsg where pkgname = ? and jobnum is null", "PKG1");
		assertTrue(msgs.contains("Table DOCLINKS is missing in the target"));
		assertTrue(msgs.contains("Column MAXAPPS.APPTYPE is missing in the target"));
		assertTrue(msgs.contains("Column MAXAPPS.APP is CHARACTER VARYING(30,0) in the source and CHARACTER VARYING(10,0) in the target"), msgs.toString());
		assertFalse(msgs.stream().anyMatch(m -> m.startsWith("Column MAXAPPS.DESCRIPTION") || m.startsWith("Table MAXAPPS")));
	}

	@Test
	void aTargetThatCannotBeOpenedIsLogged() throws Exception
	{
		// Copy-on-write, because the appender may be called from the compare's thread while this
		// thread reads the list.
		List<Object> logged = new CopyOnWriteArrayList<>();
		AppenderSkeleton appender = new AppenderSkeleton()
		{
			protected void append(LoggingEvent e)
			{
				logged.add(e.getMessage());
			}

			public void close()
			{
			}

			public boolean requiresLayout()
			{
				return false;
			}
		};
		Logger.getLogger("maximo.service.DMService").addAppender(appender);
		try
		{
			// No mxe.dm.target.NOSUCH.url property is set, so the target can't be opened; the call
			// itself returns and the failure shows up only in the log.
			new DMService(MXServer.getMXServer()).compareDatabase("NOSUCH", "PKG2", null, MXServer.getMXServer().getSystemUserInfo());
			for (int i = 0; i < 100 && logged.isEmpty(); i++)
				Thread.sleep(100);
		}
		finally
		{
			// Removed in finally so the appender does not outlive this test.
			Logger.getLogger("maximo.service.DMService").removeAppender(appender);
		}
		// The logged message object is the MXException itself, identified here by its error key.
		assertEquals("invalidtarget", ((psdi.util.MXException) logged.get(0)).getErrorKey());
	}
}
