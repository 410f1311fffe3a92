/*
 * Runs the KPI template app on template KT1. The test generates KPIs from its lines, generates
 * them a second time, and then deletes the template together with its child. The data give KT1 one
 * variable, SITE, and two lines, each with its own value for it. They also add a child template
 * KT1C and a KPI already named KT1_2, the name the second line's KPI would take.
 */
package psdi.webclient.beans.kpi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static psdi.webclient.beans.BeanData.lastMessage;
import static psdi.webclient.beans.BeanData.open;
import static psdi.webclient.beans.BeanData.query;
import static psdi.webclient.beans.BeanData.send;
import static psdi.webclient.beans.BeanData.sql;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import psdi.webclient.system.session.Http;
import psdi.webclient.system.session.WebClientSession;

class KPITemplateAppBeanTest
{
    @BeforeAll
    static void data() throws Exception
    {
        // {SITE} in the query is the placeholder that each line's SITE value replaces.
        sql("insert into kpitemplate(kpitemplateid, kpitemplatenum, description, query, app, owner) values (next value for maxseq, 'KT1', 'Work of a site',"
                + " 'select count(*) from workorder where siteid = {SITE}', 'WOTRACK', 'ADMIN')");
        sql("insert into kpitemplate(kpitemplateid, kpitemplatenum, description, query, parent) values (next value for maxseq, 'KT1C', 'Child', 'select 1', 'KT1')");
        sql("insert into kpitemplatevars(kpitemplatevarsid, kpitemplatenum, varname) values (next value for maxseq, 'KT1', 'SITE')");
        sql("insert into kpitemplatemain(kpitemplatemainid, kpitemplatemainnum, kpitemplatenum, description, target, isactive) values (next value for maxseq, '1', 'KT1', 'Bedford', 5, 1),"
                + " (next value for maxseq, '2', 'KT1', 'Boston', 6, 0)");
        sql("insert into kpitemplatevarvalue(kpitemplatevarvalueid, kpitemplatenum, kpitemplatemainnum, varname, varvalue) values (next value for maxseq, 'KT1', '1', 'SITE', 'BEDFORD'),"
                + " (next value for maxseq, 'KT1', '2', 'SITE', 'BOSTON')");
        // a KPI of the second line's name that no template line made
        sql("insert into kpimain(kpimainid, kpiname, kpitemplatenum, selectstmt) values (next value for maxseq, 'KT1_2', 'KT1', 'select 2')");
    }

    @Test
    void generatesKpisThenDeletesWithChildren() throws Exception
    {
        WebClientSession wcs = open("kpitemp", "kpitemplatenum = 'KT1'");
        send(wcs, "GENKPI", "mainrec", null, -1);
        assertEquals("select count(*) from workorder where siteid = 'BEDFORD'", query("select selectstmt from kpimain where kpiname = 'KT1_1'"));
        assertEquals("1", query("select kpitemplatemainnum from kpimain where kpiname = 'KT1_1'"));
        assertEquals("5.0", query("select target from kpimain where kpiname = 'KT1_1'"));
        // both warnings in one box: the line whose KPI name is taken was skipped, the other saved
        String w = lastMessage(wcs);
        assertTrue(w.contains("kpigen_skip_update") && w.contains("some_kpis_saved"), w);
        // Answered with dialogok so the box is gone before the next event.
        Http.send(wcs, "event", "dialogok", "targetid", "msgbox");
        // the KPI of the same name that no line made is skipped
        assertEquals("select 2", query("select selectstmt from kpimain where kpiname = 'KT1_2'"));

        // a second run updates the generated KPI instead of adding one
        send(wcs, "GENKPI", "mainrec", null, -1);
        // Counted by name, so a second KT1_1 row would fail this check.
        assertEquals("1", query("select count(*) from kpimain where kpiname = 'KT1_1'"));
        Http.send(wcs, "event", "dialogok", "targetid", "msgbox");

        // DELETE on a template with a child asks first whether to delete the child too.
        send(wcs, "DELETE", "mainrec", null, -1);
        assertEquals("BMXZZ0011Q - Delete the child templates of this KPI template too?", lastMessage(wcs));
        Http.send(wcs, "event", "dialogyes", "targetid", "msgbox");
        // Yes removes both KT1 and KT1C, so the query for either number finds nothing.
        assertNull(query("select kpitemplatenum from kpitemplate where kpitemplatenum in ('KT1', 'KT1C')"));
        assertEquals("BMXZZ0014I - The record has been deleted.", lastMessage(wcs));
    }
}
