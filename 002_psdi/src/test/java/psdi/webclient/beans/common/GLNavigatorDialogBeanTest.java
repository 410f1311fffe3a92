/*
 * Drives the GL navigator dialog of the work order app through browser-style events, on accounts
 * set up for org GLORG. The dialog holds one value per segment and a current segment. Choosing a
 * component row fills the current segment and moves on, and the components list then shows the
 * values for the new segment. dialogok writes the joined account back to the work order.
 */
package psdi.webclient.beans.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static psdi.webclient.beans.BeanData.lastMessage;
import static psdi.webclient.beans.BeanData.open;
import static psdi.webclient.beans.BeanData.send;
import static psdi.webclient.beans.BeanData.sql;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import psdi.webclient.system.session.WebClientSession;

class GLNavigatorDialogBeanTest
{
    @BeforeAll
    static void data() throws Exception
    {
        // Two segments of 4 and 3 characters joined by '-', which gives the placeholder ????-???
        // asserted below.
        sql("insert into glconfigure(glconfigureid, orgid, glorder, compname, glcomplength, delimiter) values (next value for maxseq, 'GLORG', 0, 'Cost center', 4, '-'),"
                + " (next value for maxseq, 'GLORG', 1, 'Account', 3, '-')");
        // Segment 0 has 6000 and 6100; segment 1 has 200 and 300 active and 999 inactive, so each
        // list is expected to show 2 rows.
        sql("insert into glcomponents(glcomponentsid, orgid, glorder, compvalue, active) values (next value for maxseq, 'GLORG', 0, '6000', 1), (next value for maxseq, 'GLORG', 0, '6100', 1),"
                + " (next value for maxseq, 'GLORG', 1, '200', 1), (next value for maxseq, 'GLORG', 1, '300', 1), (next value for maxseq, 'GLORG', 1, '999', 0)");
        sql("insert into workorder(workorderid, wonum, siteid, orgid) values (next value for maxseq, 'GL1', 'GLSITE', 'GLORG')");
        // GL2 starts from an account whose first component, 7777, is not among the configured
        // components.
        sql("insert into workorder(workorderid, wonum, siteid, orgid, glaccount) values (next value for maxseq, 'GL2', 'GLSITE', 'GLORG', '7777-200')");
    }

    @Test
    void buildsTheAccountSegmentBySegment() throws Exception
    {
        WebClientSession wcs = open("wotrack", "wonum = 'GL1'");
        send(wcs, "glnavigator", "wo_glaccount", null, -1);
        assertEquals("glnavigator", wcs.getCurrentPageId());
        GLNavigatorDialogBean gl = (GLNavigatorDialogBean) wcs.getCurrentPage().getDataBean();
        assertEquals(2, gl.getSegmentCount());
        assertEquals("????-???", gl.getPlaceHolder());
        assertEquals(2, gl.count());

        // Row 1 of the first segment's list is 6100; after it the current segment becomes 1, whose
        // row 1 is 300.
        send(wcs, "setsegmentvalue", "glnavigator_components", null, 1);
        assertEquals("6100", gl.getSegmentValue(0));
        assertEquals(1, gl.getCurrentSegment());
        assertEquals("300", gl.getMbo(1).getString("compvalue"));
        assertEquals(2, gl.count());

        send(wcs, "setsegmentvalue", "glnavigator_components", null, 0);
        assertEquals("200", gl.getSegmentValue(1));
        send(wcs, "dialogok", "glnavigator", null, -1);
        assertEquals("6100-200", wcs.getCurrentApp().getAppBean().getString("glaccount"));
    }

    @Test
    void invalidComponent() throws Exception
    {
        WebClientSession wcs = open("wotrack", "wonum = 'GL1'");
        send(wcs, "glnavigator", "wo_glaccount", null, -1);
        GLNavigatorDialogBean gl = (GLNavigatorDialogBean) wcs.getCurrentPage().getDataBean();
        assertTrue(gl.validateComponent("6000"));
        assertFalse(gl.validateComponent("7777"));
        assertEquals(2, gl.count());

        // an account whose first component is not valid: with the exclusion setting on, the
        // navigator steps back to that segment and blanks it
        wcs = open("wotrack", "wonum = 'GL2'");
        send(wcs, "glnavigator", "wo_glaccount", null, -1);
        gl = (GLNavigatorDialogBean) wcs.getCurrentPage().getDataBean();
        assertEquals("7777", gl.getSegmentValue(0));
        // The property is set only around this one event and cleared in finally, so it can't leak
        // into other tests.
        System.setProperty("mxe.app.financial.ExcludeCOACheckinNavigator", "1");
        try
        {
            // Asking for segment 1 while segment 0 holds an invalid value returns the navigator to
            // segment 0 and resets that segment to its placeholder.
            send(wcs, "setsegment", "glnavigator", "1", -1);
        }
        finally
        {
            System.clearProperty("mxe.app.financial.ExcludeCOACheckinNavigator");
        }
        assertEquals(0, gl.getCurrentSegment());
        assertEquals("????", gl.getSegmentValue(0));
        assertTrue(lastMessage(wcs).contains("InvalidGLComponent"), lastMessage(wcs));
    }

    @Test
    void sourceWithoutRecordOrParentStaysTheTarget() throws Exception
    {
        // the account of a table with no rows and no parent, in an app with no record
        WebClientSession wcs = open("w8child", "1 = 0");
        send(wcs, "glnavigator", "others_table_glaccount", null, -1);
        GLNavigatorDialogBean gl = (GLNavigatorDialogBean) wcs.getCurrentPage().getDataBean();
        // With no record and no parent to read from, the dialog's source bean is the table bean
        // that raised the event.
        assertSame(wcs.getCurrentApp().getDataBean("others_table"), gl.sourceDataBean);
    }
}
