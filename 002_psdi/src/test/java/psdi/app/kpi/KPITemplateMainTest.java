/*
 * Checks that a line added under a KPI template takes the template's number and description, gets
 * one variable-value row per template variable, and substitutes those values into the template
 * query. It then covers copying a line, saving through the template set, delete and undelete
 * reaching the value rows, and the error raised once the query names a variable the template does
 * not define.
 */
package psdi.app.kpi;

import static org.junit.jupiter.api.Assertions.*;
import static psdi.app.Records.*;

import org.junit.jupiter.api.Test;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

class KPITemplateMainTest
{
	@Test
	void templateLinesResolveTheirVariables() throws Exception
	{
		// The placeholder {status} is lowercase while the variable row holds STATUS, yet the
		// expected query below resolves it, so name matching is expected to ignore case.
		insert("KPITEMPLATE", "KPITEMPLATENUM", "T18", "DESCRIPTION", "Open work", "QUERY", "select count(*) from workorder where siteid = {SITE} and status = {status}");
		insert("KPITEMPLATEVARS", "KPITEMPLATENUM", "T18", "VARNAME", "SITE");
		insert("KPITEMPLATEVARS", "KPITEMPLATENUM", "T18", "VARNAME", "STATUS");

		MboSetRemote templates = open("KPITEMPLATE", "kpitemplatenum = 'T18'");
		MboRemote template = templates.getMbo(0);
		MboSetRemote lines = template.getMboSet("KPITEMPLATEMAINS");
		KPITemplateMain line = (KPITemplateMain) lines.add();
		assertEquals("T18", line.getString("KPITEMPLATENUM"));
		assertEquals("Open work", line.getString("DESCRIPTION"));
		// Once a line exists, the test expects the template's variable names to be read-only.
		assertTrue(((Mbo) template.getMboSet("KPITEMPLATEVARS").getMbo(0)).getMboValue("VARNAME").isReadOnly());
		MboSetRemote values = line.getMboSet("KPITEMPLATEVARVALUES");
		assertEquals(2, values.count());
		values.getMbo(0).setValue("VARVALUE", "BEDFORD");
		values.getMbo(1).setValue("VARVALUE", "O'NEIL");
		// Each value is wrapped in quotes and an embedded quote is doubled, so O'NEIL becomes
		// 'O''NEIL'.
		assertEquals("select count(*) from workorder where siteid = 'BEDFORD' and status = 'O''NEIL'", line.validateTemplate());

		KPITemplateMain copy = (KPITemplateMain) line.copy();
		assertNotEquals(line.getString("KPITEMPLATEMAINNUM"), copy.getString("KPITEMPLATEMAINNUM"));
		// The copy gets its own line number but carries the value rows, looked up here by a
		// lowercase name.
		assertEquals("BEDFORD", copy.getVariableData("site").getValue());
		templates.save();
		// Four rows: two for the original line and two for the copy.
		assertEquals(4, open("KPITEMPLATEVARVALUE", "kpitemplatenum = 'T18'").count());

		line.delete();
		assertTrue(values.getMbo(1).toBeDeleted());
		line.undelete();
		assertFalse(values.getMbo(1).toBeDeleted());

		// OTHER has no variable row, so validation of the existing line now fails.
		template.setValue("QUERY", "select 1 from dual where x = {OTHER}");
		assertEquals("undefinedvariable", assertThrows(MXException.class, line::validateTemplate).getErrorKey());
	}
}
