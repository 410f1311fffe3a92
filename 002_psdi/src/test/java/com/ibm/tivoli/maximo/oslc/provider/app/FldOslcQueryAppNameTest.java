/*
 * Checks the APP field of an OSLC query row: which applications it accepts and which it lists for
 * a given object structure. Applications of several types are inserted once, and each query row is
 * added through its structure's OSLCQUERY relationship.
 */
package com.ibm.tivoli.maximo.oslc.provider.app;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

class FldOslcQueryAppNameTest
{
	@BeforeAll
	static void apps() throws Exception
	{
		try (Statement st = MXServer.getMXServer().getDBConnection().createStatement())
		{
			// Only the RUN rows are meant as valid choices here; MXPOOS of type OS and STARTCNTR
			// of type WC must be refused.
			st.execute("insert into maxapps(maxappsid, app, apptype) values (9101, 'PO', 'RUN'), (9102, 'WOTRACK', 'RUN'), (9103, 'INVENTOR', 'RUN'),"
				+ " (9104, 'MXPOOS', 'OS'), (9105, 'STARTCNTR', 'WC')");
			st.execute("insert into maxintobject(maxintobjectid, intobjectname) values (9101, 'MXNOAUTH')");
		}
	}

	static MboRemote newQuery(String structure) throws Exception
	{
		MboSetRemote os = MXServer.getMXServer().getMboSet("MAXINTOBJECT", MXServer.getMXServer().getSystemUserInfo());
		os.setWhere("intobjectname = '" + structure + "'");
		// getMbo(0) needs the structure row to exist, so newQuery only works for structures
		// present in MAXINTOBJECT.
		MboRemote q = os.getMbo(0).getMboSet("OSLCQUERY").add();
		q.setValue("INTOBJECTNAME", structure, 11L);
		q.setValue("CLAUSENAME", "OPENPOS", 11L);
		return q;
	}

	static List<String> apps(MboSetRemote list) throws Exception
	{
		List<String> apps = new ArrayList<>();
		// Reads rows until getMbo returns null past the last one.
		for (int i = 0; list.getMbo(i) != null; i++)
			apps.add(list.getMbo(i).getString("APP"));
		return apps;
	}

	@Test
	void validatesAndListsApplicationsOfTheStructure() throws Exception
	{
		MboRemote q = newQuery("MXPO");
		q.setValue("APP", "WOTRACK");
		assertEquals("WOTRACK", q.getString("APP"));
		// Setting APP clears the clause name that newQuery set.
		assertTrue(q.isNull("CLAUSENAME"));

		for (String bad : new String[] { "NOSUCH", "MXPOOS", "STARTCNTR" })
			assertEquals("appnotfound", assertThrows(MXException.class, () -> q.setValue("APP", bad)).getErrorKey());

		// For MXPO the PO application is left out of the list, while for MXNOAUTH it appears.
		assertEquals(List.of("EXPORTSYS", "INVENTOR", "WOTRACK"), apps(q.getList("APP")));
		assertEquals(List.of("EXPORTSYS", "INVENTOR", "PO", "WOTRACK"), apps(newQuery("MXNOAUTH").getList("APP")));
	}
}
