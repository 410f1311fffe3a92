/*
 * Drives WebClientSession end to end through the Http helpers, mostly on the exportsys app. It
 * covers request handling with session and one-time CSRF tokens, dispatch of events to bean
 * methods and dialogs, dialog access, message boxes and warnings, and long operations run in the
 * background and polled. It also covers session state and lifetime, and how AppDescriptor loads
 * the w7 presentations. A selectrecord on the app list leaves an openurl on the app; openUrl takes
 * it and removes it, so each check sees only what the events since the last check did.
 */
package psdi.webclient.system.session;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.PreparedStatement;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import psdi.server.MXServer;
import psdi.util.MXApplicationWarningException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.webclient.controls.Messagebox;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.ComponentInstance;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.AppDescriptor;
import psdi.webclient.system.runtime.WebClientRuntime;

class WebClientSessionTest
{
    /**
     * Uses remove rather than get: a null result means no selectrecord has run since the previous
     * call.
     */
    private static String openUrl(WebClientSession wcs)
    {
        return (String) wcs.getCurrentApp().remove("openurl");
    }

    private static String appAt(WebClientSession wcs, int row) throws Exception
    {
        // For a row whose app is X this gives "targetid=X&". The trailing & stops an app id that
        // is only a prefix of a longer one from matching.
        return "targetid=" + wcs.getCurrentApp().getAppBean().getMbo(row).getString("app") + "&";
    }

    /**
     * Runs one update through the server's own connection, binding each parameter as a string, in
     * order, starting at index 1.
     */
    private static void sql(String sql, String... params) throws Exception
    {
        try (PreparedStatement ps = MXServer.getMXServer().getDBConnection().prepareStatement(sql))
        {
            for (int i = 0; i < params.length; i++)
                ps.setString(i + 1, params[i]);
            ps.executeUpdate();
        }
    }

    // The client area of a presentation initialized with the system navigation bar setting, as ids of its elements.
    private static String clientArea(WebClientSession wcs, String navBar, String content) throws Exception
    {
        // Set before the descriptor is built and initialized, and cleared in finally so that later
        // tests see no setting.
        System.setProperty("mxe.webclient.systemNavBar", navBar);
        try
        {
            AppDescriptor ad = new AppDescriptor("w7nav", WebClientRuntime.loadDOM("<presentation id='w7nav' mboname='MAXAPPS'><page id='w7navpage'>"
                    + "<clientarea id='w7navarea'>" + content + "</clientarea></page></presentation>").getDocumentElement());
            ad.initialize("w7nav", wcs);
            String ids = "";
            // Collects the ids of the client area's children, then those of the second sectioncol;
            // a node that isn't there adds nothing. Every child must be an element for the cast to
            // hold. With the bar on and three textboxes the result is ":GotoOnlyNav: n1 n2 n3".
            for (Node n : new Node[] { ad.getMainPage().getElementsByTagName("clientarea").item(0), ad.getMainPage().getElementsByTagName("sectioncol").item(1) })
                for (Node c = n == null ? null : n.getFirstChild(); c != null; c = c.getNextSibling())
                    ids += ((Element) c).getAttribute("id") + " ";
            return ids.trim();
        }
        finally
        {
            System.clearProperty("mxe.webclient.systemNavBar");
        }
    }

    @Test
    void requestWithClientQueueAndCsrfTokens() throws Exception
    {
        WebClientSession wcs = Http.loaded("exportsys");
        assertEquals("exportsys", wcs.getCurrentAppId());
        assertEquals("mainrec", wcs.getCurrentPageId());
        assertTrue(wcs.getCurrentApp().isRendered());

        // substring(5) drops the first five characters of the generated parameter, leaving only
        // the token value that is sent as _tt.
        String tt = wcs.generateOneTimeCSRFTokenParameter().substring(5);
        // The events parameter carries two client events that run in order: go to the list tab,
        // then select row 1 of apps_table.
        String events = WebClientRuntime.makesafevalue("[{\"type\":\"gototab\",\"targetId\":\"exportsys\",\"value\":\"list\"},"
                + "{\"type\":\"selectrecord\",\"targetId\":\"apps_table[R:1]\",\"value\":\"\"}]");
        // Cleared so that the count below holds only this request's includes: one drawing of
        // response.jsp.
        Http.includes.clear();
        wcs.handleRequest(Http.request(wcs.getHttpSession(), "uisessionid", wcs.getUISessionID(), "_tt", tt, "events", events), Http.response());
        assertTrue(wcs.getCurrentApp().onListTab());
        assertTrue(openUrl(wcs).contains(appAt(wcs, 1)));
        assertEquals(1, Http.includes.size());

        // the one-time token is spent, and a wrong session token is refused: no event runs
        wcs.handleRequest(Http.request(wcs.getHttpSession(), "uisessionid", wcs.getUISessionID(), "_tt", tt, "events", events), Http.response());
        // This request has no uisessionid and its csrftoken is wrong.
        wcs.handleRequest(Http.request(wcs.getHttpSession(), "csrftoken", "bad", "event", "selectrecord", "targetid", "apps_table[R:0]"), Http.response());
        // Null because neither of the last two requests ran selectrecord.
        assertNull(openUrl(wcs));
    }

    @Test
    void dispatchToBeanMethodOrDialog() throws Exception
    {
        WebClientSession wcs = Http.loaded("exportsys");
        // the first event after loadapp at a control that isn't there is ignored
        Http.send(wcs, "event", "selectrecord", "targetid", "nosuch");
        assertNull(openUrl(wcs));
        WebClientEvent event = new WebClientEvent("selectrecord", "apps_table", "", "0", wcs);
        // When the app bean handles selectrecord, handleEvent returns 1 and the event is marked
        // processed.
        assertEquals(1, wcs.handleEvent(event));
        assertTrue(event.wasProcessed());
        assertTrue(openUrl(wcs).contains(appAt(wcs, 0)));

        // no bean method and no dialog of that name: nothing handles it
        WebClientEvent missing = new WebClientEvent("nosuchevent", "apps_table", "", "0", wcs);
        wcs.handleEvent(missing);
        assertNull(openUrl(wcs));
        assertEquals("mainrec", wcs.getCurrentPageId());
        assertTrue(wcs.getMessageBoxQueue().isEmpty());

        // An event named after a dialog opens that dialog, so longopwait becomes the current page.
        wcs.handleEvent(new WebClientEvent("longopwait", "apps_table", null, wcs));
        assertEquals("longopwait", wcs.getCurrentPageId());

        // an app without a presentation is not loaded; the current one stays and says why
        wcs.handleEvent(new WebClientEvent("loadapp", null, "nosuchapp", wcs));
        assertEquals("exportsys", wcs.getCurrentAppId());
        // The message waits in the queue until a page is drawn. The gototab request draws it, and
        // the box title links the message id to its help page.
        assertEquals("BMXZZ0010E - There is no application nosuchapp.", wcs.getMessageBoxQueue().peek().get("value"));
        Http.send(wcs, "event", "gototab", "targetid", "exportsys", "value", "main");
        assertTrue(wcs.getCurrentPage().getComponentInstance("mb_msg").getProperty("title").endsWith("BMXZZ0010E.html' target='help'>BMXZZ0010E</a>"));
    }

    @Test
    void dialogs() throws Exception
    {
        WebClientSession wcs = Http.loaded("exportsys");
        assertNull(wcs.findDialog("nosuchdialog"));
        // Loading an unknown dialog returns 2; a dialog that loads returns 1.
        assertEquals(2, wcs.loadDialog("nosuchdialog"));

        assertEquals(1, wcs.loadDialog("longopwait"));
        PageInstance dialog = wcs.getCurrentPage();
        assertEquals("longopwait", dialog.getId());
        assertSame(dialog, wcs.findDialog("longopwait"));
        // dialogok closes the dialog and returns to mainrec.
        wcs.handleEvent(new WebClientEvent("dialogok", "longopwait", null, wcs));
        assertEquals("mainrec", wcs.getCurrentPageId());

        // processProfiles opens esiglogindialog with its datasrc set to its own id.
        assertEquals(1, wcs.processProfiles("esiglogindialog"));
        assertEquals("esiglogindialog", wcs.getCurrentPageId());
        assertEquals("esiglogindialog", wcs.getCurrentPage().getProperty("datasrc"));

        // a dialog that a sig option of another app guards is refused for a client event
        sql("insert into sigoption(app, optionname) values ('OTHERAPP', 'SECRETDLG')");
        WebClientEvent client = new WebClientEvent("secretdlg", "apps_table", null, wcs);
        // The event is marked as coming from the client and is made current before the check,
        // since the refusal is for client events.
        client.setClientEvent(true);
        wcs.setCurrentEvent(client);
        Element secret = WebClientRuntime.loadDOM("<dialog id='secretdlg' allowedapps='other'/>").getDocumentElement();
        // The dialog is refused and a NotAuthorizedForMbo warning is left on the session. The same
        // element under the id opendlg is allowed, since no sig option row names it.
        assertFalse(wcs.checkForDialogAccess("secretdlg", secret));
        assertEquals("NotAuthorizedForMbo", wcs.removeWarnings().get(0).getErrorKey());
        assertTrue(wcs.checkForDialogAccess("opendlg", secret));
        // Removes the row so that other tests don't meet the sig option.
        sql("delete from sigoption where optionname = 'SECRETDLG'");

        // the more-info button is copied into the dialog's own document, and opening it again replaces it
        Element help = WebClientRuntime.loadDOM("<dialog id='fieldhelp'><pushbutton id='fh_ok' mxevent='dialogclose'/></dialog>").getDocumentElement();
        wcs.addMoreinfoButton(help, "http://help/a");
        wcs.addMoreinfoButton(help, "http://help/b");
        // Two pushbuttons remain, fh_ok and a single more-info button. The more-info button is the
        // first child and carries the later URL as its value.
        assertEquals(2, help.getElementsByTagName("pushbutton").getLength());
        assertEquals("http://help/b", ((Element) help.getFirstChild()).getAttribute("value"));
    }

    @Test
    void messagesAndMessagebox() throws Exception
    {
        WebClientSession wcs = Http.loaded("exportsys");
        // getClientSideMessage puts the message id after the text in parentheses, while a message
        // box value puts it before the text, followed by " - ".
        assertEquals("No record matches the query. (BMXZZ0002E)", wcs.getClientSideMessage("system", "norecord"));
        assertArrayEquals(new String[] { "OK", "Cancel" }, wcs.getMessages("messagebox", new String[] { "MSG_BTNOK", "MSG_BTNCANCEL" }));
        assertEquals("Delete record X?", wcs.getMessage("system", "deletequestion", new String[] { "X" }));
        // a key with no row gives a placeholder message box
        assertEquals("system/nosuchkey", wcs.getMessage("system", "nosuchkey"));
        assertEquals(1, wcs.getMaxMessage("system", "nosuchkey").getOptions());

        WebClientEvent src = new WebClientEvent("gototab", "exportsys", "main", wcs);
        // The box is queued, and the next request that draws a page shows it.
        wcs.showMessageBox(src, "system", "deletequestion", new String[] { "X" });
        Http.send(wcs, "event", "gototab", "targetid", "exportsys", "value", "main");
        PageInstance box = wcs.getCurrentPage();
        assertTrue(box instanceof Messagebox);
        assertEquals("BMXZZ0009Q - Delete record X?", box.getProperty("value"));
        assertEquals("BMXZZ0009Q", box.getProperty("msgId"));
        assertEquals("Yes", box.getControlInstance("msgbox_yes").getProperty("label"));
        // A question box gets Yes, No and Cancel buttons, with No sending dialogno, and it gets no
        // OK button.
        assertEquals("dialogno", box.getControlInstance("msgbox_no").getProperty("mxevent"));
        assertNotNull(box.getControlInstance("msgbox_cancel"));
        assertNull(box.getControlInstance("msgbox_ok"));
        String title = box.getComponentInstance("mb_msg").getProperty("title");
        assertTrue(title.matches(".*<a href='[^']*BMXZZ0009Q\\.html' target='help'>BMXZZ0009Q</a>"), title);

        Http.send(wcs, "event", "dialogyes", "targetid", "msgbox");
        // The source event records 8 as its answer for Yes, and the box closes back to mainrec.
        assertEquals(8, src.getMessageReturn());
        assertEquals("mainrec", wcs.getCurrentPageId());

        // an OK-only box answers Close on cancel
        wcs.showMessageBox(src, "system", "norecord", null);
        Http.send(wcs, "event", "gototab", "targetid", "exportsys", "value", "main");
        assertEquals("dialogclose", wcs.getCurrentPage().getControlInstance("msgbox_ok").getProperty("mxevent"));
        Http.send(wcs, "event", "dialogcancel", "targetid", "msgbox");
        assertEquals("mainrec", wcs.getCurrentPageId());

        // several warnings become one message when asked to
        assertTrue(wcs.addMXWarnings(new MXApplicationWarningException[] { new MXApplicationWarningException("system", "norecord"),
                new MXApplicationWarningException("system", "remoteexception") }));
        wcs.setCurrentEvent(src);
        assertTrue(wcs.handleMXWarnings(false));
        assertEquals("BMXZZ0002E - No record matches the query.\nBMXZZ0004E - The server could not be reached.", wcs.removeWarnings().get(0).getMessage());

        MXApplicationYesNoCancelException ync = new MXApplicationYesNoCancelException("delq", "system", "deletequestion");
        // Stores 16 as the answer to the question named delq. The server returns it for this user
        // until clearUserInput removes it.
        wcs.setUserInput(ync, 16);
        assertEquals(16, MXServer.getMXServer().getUserInput(wcs.getUserInfo(), "delq"));
        wcs.clearUserInput();
        assertNull(MXServer.getMXServer().getUserInput(wcs.getUserInfo(), "delq"));
    }

    @Test
    void longOperations() throws Exception
    {
        WebClientSession wcs = Http.loaded("exportsys");
        wcs.setCurrentEvent(new WebClientEvent("selectrecord", "apps_table", "", "0", wcs));
        // runLongOp returns false and only starts the operation: the status is 1, the longopwait
        // dialog is up and the method name is kept.
        assertFalse(wcs.runLongOp(wcs.getCurrentApp().getAppBean(), "selectrecord"));
        assertEquals(1, wcs.getLongOpStatus());
        assertEquals("longopwait", wcs.getCurrentPageId());
        assertEquals("selectrecord", wcs.getLongOpMethod());

        // background checks: the first response starts it, the check after it ends closes its dialog, shows the result and is drawn
        wcs.getCurrentApp().setRendered(false);
        // Polls at most 200 times, 10 ms apart, so about 2 s. Each poll sends longopcheck as a
        // background request carrying the X-Requested-With header, until the dialog is gone.
        for (int i = 0; i < 200 && wcs.getCurrentPageId().equals("longopwait"); i++, Thread.sleep(10))
            Http.send(wcs, "H:X-Requested-With", "XMLHttpRequest", "event", "longopcheck", "targetid", "exportsys");
        assertEquals(0, wcs.getLongOpStatus());
        assertEquals("mainrec", wcs.getCurrentPageId());
        assertTrue(openUrl(wcs).contains(appAt(wcs, 0)));
        assertTrue(wcs.getCurrentApp().isRendered());

        // a dialog's dolongop is started by its request, runs on its own event's row and ends both dialogs
        Http.send(wcs, "event", "query_longopwait", "targetid", "exportsys");
        // The [R:1] in the target id sets the row the operation runs on, so the resulting openurl
        // is for row 1's app.
        Http.send(wcs, "event", "dolongop", "targetid", "query_longopwait[R:1]", "value", "selectrecord");
        assertEquals("longopwait", wcs.getCurrentPageId());
        for (int i = 0; i < 200 && wcs.getCurrentPageId().equals("longopwait"); i++, Thread.sleep(10))
            Http.send(wcs, "H:X-Requested-With", "XMLHttpRequest", "event", "longopcheck", "targetid", "exportsys");
        assertEquals("mainrec", wcs.getCurrentPageId());
        assertTrue(openUrl(wcs).contains(appAt(wcs, 1)));

        wcs.setCurrentEvent(new WebClientEvent("selectrecord", "apps_table", "", "1", wcs));
        // With these arguments the query runs within the call: the status stays 0, the bean is not
        // left async locked, and row 1 of the current event is selected.
        assertFalse(wcs.runLongOpQuery(wcs.getCurrentApp().getAppBean(), "selectrecord", false, ""));
        assertEquals(0, wcs.getLongOpStatus());
        assertFalse(wcs.getCurrentApp().getAppBean().isAsyncLocked());
        assertTrue(openUrl(wcs).contains(appAt(wcs, 1)));

        // stopped before it starts: its dialog closes and the operation never runs
        assertFalse(wcs.runLongOp(wcs.getCurrentApp().getAppBean(), "selectrecord"));
        assertEquals("longopwait", wcs.getCurrentPageId());
        // The operation is stopped before any check request starts it.
        wcs.stopLongOpQuery();
        assertEquals(0, wcs.getLongOpStatus());
        assertEquals("mainrec", wcs.getCurrentPageId());
        assertNull(openUrl(wcs));
    }

    @Test
    void sessionLife() throws Exception
    {
        WebClientSession wcs = Http.loaded("exportsys");
        // The name comes from the User-Agent header that Http.request puts on every request.
        assertEquals("FIREFOX", wcs.getUserAgentName());
        assertTrue(wcs.getAlignment().ltr);
        assertEquals("", wcs.getSkin());
        // the settings bundle prefers the key's form for the app's skin
        wcs.getCurrentApp().setProperty("skin", "tivoli13");
        assertEquals("skins/tivoli13/", wcs.getSkin());
        assertEquals("images/tivoli13/", wcs.getSettingsProperty("dialogicon.path"));
        assertEquals("400", wcs.getSettingsProperty("msgbox.width"));
        wcs.getCurrentApp().setProperty("skin", "");
        // a request for the new skin gives the default one
        wcs.setRequest(Http.request(wcs.getHttpSession(), "skin", "new"));
        wcs.applySkin();
        assertEquals("", wcs.getSkin());
        // attachUOM trims the value and adds px. removeUOM strips the unit letters, so "12.5vw"
        // gives "12.5".
        assertEquals("50px", wcs.attachUOM(" 50 "));
        assertEquals("12.5", wcs.removeUOM("12.5vw"));
        assertEquals("exportsys", wcs.getDefaultStartApp());
        WebClientEvent login = wcs.getLoginEvent();
        assertEquals("loadapp", login.getType());
        assertEquals("exportsys", login.getValue());
        // a first request with no event opens the start app
        HttpServletRequest noEvent = Http.request(Http.session(1800));
        WebClientSession signedIn = WebClientSessionFactory.getWebClientSessionFactory().createSession(noEvent, Http.response());
        signedIn.handleRequest(noEvent, Http.response());
        assertEquals("exportsys", signedIn.getCurrentAppId());

        // licence checks stay in force: the server has no licence
        assertFalse(wcs.isPermanentLicense());
        assertEquals("0", wcs.getEvalDaysRemaining());

        AppInstance first = wcs.getCurrentApp();
        AppDescriptor ad = WebClientRuntime.getWebClientRuntime().getAppDescriptor("w7tabs", wcs);
        wcs.pushApp(new AppInstance(wcs, ad));
        assertSame(first, wcs.getPreviousApp());
        assertEquals("w7tabs", wcs.popApp().getId());

        // resetStartCenterCache drops keys of the PORTLETCHACHE_ form and keeps any other key.
        wcs.setStartCenterCache("PORTLETCHACHE_1", "a");
        wcs.setStartCenterCache("kept", "b");
        wcs.resetStartCenterCache();
        assertFalse(wcs.hasStartCenterCache("PORTLETCHACHE_1"));
        assertTrue(wcs.hasStartCenterCache("kept"));

        // With stats enabled, values for the same key add up whether given as a number or as text:
        // 100 plus "50" gives "150". The total is stored in performancedata under app, event and
        // data.
        wcs.setPerfStat("enabled");
        wcs.setPerformanceDataHASH("x", 100);
        wcs.setPerformanceDataHASH("x", "50");
        @SuppressWarnings("unchecked")
        Map<String, Map<String, String>> perf = (Map<String, Map<String, String>>) wcs.getHttpSession().getAttribute("performancedata");
        assertEquals("150", perf.get("exportsys-loadapp-nonedata").get("x"));

        // the proxy URL takes the port once, also when the Host header names it
        wcs.setRequest(Http.request(wcs.getHttpSession(), "H:Host", "localhost:8080"));
        assertEquals("http://localhost:8080", wcs.getProxyBaseURL());

        // a retry token works once more after its one-time use, unless an invalid token came between
        String retry = wcs.generateRetryCSRFTokenParameter().substring(5);
        // The first use of the retry token runs the event, so an openurl is left.
        Http.send(wcs, "_tt", retry, "event", "selectrecord", "targetid", "apps_table[R:0]");
        assertNotNull(openUrl(wcs));
        wcs.handleRequest(Http.request(wcs.getHttpSession(), "_tt", "bogus", "event", "selectrecord", "targetid", "apps_table[R:0]"), Http.response());
        wcs.handleRequest(Http.request(wcs.getHttpSession(), "_tt", retry, "event", "selectrecord", "targetid", "apps_table[R:0]"), Http.response());
        assertNull(openUrl(wcs));

        // The manager under _WCSM_ maps UI session ids to sessions. cleanup removes this session's
        // entry and makes the session invalid.
        WebClientSessionManager wcsm = (WebClientSessionManager) wcs.getHttpSession().getAttribute("_WCSM_");
        assertSame(wcs, wcsm.getWebClientSession(wcs.getUISessionID()));
        wcs.cleanup();
        assertNull(wcsm.getWebClientSession(wcs.getUISessionID()));
        assertFalse(wcs.isValid());
    }

    @Test
    void timedOutSessionIsDropped() throws Exception
    {
        // The HTTP session allows 1 s of inactivity. After 1.1 s hasTimedOut is true, and the
        // manager no longer returns the session.
        HttpSession s = Http.session(1);
        WebClientSession wcs = WebClientSessionFactory.getWebClientSessionFactory().createSession(Http.request(s), Http.response());
        WebClientSessionManager wcsm = (WebClientSessionManager) s.getAttribute("_WCSM_");
        assertSame(wcs, wcsm.getWebClientSession(wcs.getUISessionID()));
        Thread.sleep(1100);
        assertTrue(wcs.hasTimedOut());
        assertNull(wcsm.getWebClientSession(wcs.getUISessionID()));
        assertFalse(wcs.isValid());
    }

    @Test
    void appDescriptor() throws Exception
    {
        WebClientSession wcs = Http.loaded("exportsys");
        AppDescriptor ad = WebClientRuntime.getWebClientRuntime().getAppDescriptor("w7tabs", wcs);
        assertEquals("w7page", ad.getMainPage().getAttribute("id"));
        // The page index keys dialog ids in upper case.
        assertTrue(ad.getPageIndex().containsKey("W7DIALOG"));
        Element main = ad.getMainPageOnDemand();
        assertEquals("list", ad.getDefaultTab());
        // The on-demand main page leaves the second tab without its textbox. getTabElement gives
        // the main tab with its include filled in.
        assertEquals(0, ((Element) main.getElementsByTagName("tab").item(1)).getElementsByTagName("textbox").getLength());
        Element mainTab = ad.getTabElement("main");
        assertEquals("longopwait_msg", ((Element) mainTab.getElementsByTagName("include").item(0).getFirstChild()).getAttribute("id"));

        // The MAINRECORD entity of the relationship model has an app attribute and a required
        // description.
        psdi.webclient.system.erm.UIERMEntity top = ad.getEntityRelationshipModel().findEntity("MAINRECORD");
        assertNotNull(top.getAttribute("app"));
        assertTrue(((psdi.webclient.system.erm.UIERMAttribute) top.getAttribute("description")).isRequired());

        assertNotNull(ad.getDialog("w7dialog", wcs));
        assertEquals("messagebox", ad.getDialog("msgbox", wcs).getTagName());
        assertNull(ad.getDialog("nosuchdialog", wcs));
        assertNull(ad.getRecHover("nosuchhover", wcs));

        // a dialog behind a licence key is not opened
        AppInstance app = new AppInstance(wcs, ad);
        wcs.pushApp(app);
        app.createPageInstance(wcs, ad.getMainPageOnDemand());
        wcs.setCurrentEvent(new WebClientEvent("w7dialog", "w7page", null, wcs));
        // loadDialog still returns 1, but the page stays w7page and a licence message is queued.
        // substring(13) skips the first thirteen characters of the message text.
        assertEquals(1, wcs.loadDialog("w7dialog"));
        assertEquals("w7page", wcs.getCurrentPageId());
        assertEquals("This action needs a licence that the server does not have.", wcs.getMessageBoxQueue().peek().get("value").substring(13));
        ComponentInstance c = app.getApplicationPage().getComponentInstance("w7desc");
        // Nothing from the refused dialog was added to the application page.
        assertNull(c);

        // a dialog that fails to load says so and is closed
        assertEquals(1, wcs.loadDialog("w7baddialog"));
        assertEquals("w7page", wcs.getCurrentPageId());
        assertTrue(wcs.getMessageBoxQueue().stream().anyMatch(m -> m.get("value").startsWith("BMXZZ0001E")));

        // a descriptor made from an element keeps its tabs whole, however often its main page is served
        AppDescriptor fromElement = new AppDescriptor("w7el", WebClientRuntime.loadDOM("<presentation id='w7el' mboname='MAXAPPS'><page id='w7elpage'>"
                + "<clientarea id='w7elarea'><tab id='a'/><tab id='b'><textbox id='t'/></tab></clientarea></page></presentation>").getDocumentElement());
        fromElement.initialize("w7el", wcs);
        fromElement.getMainPageOnDemand();
        fromElement.getMainPageOnDemand();
        // Two calls to getMainPageOnDemand still leave tab b with exactly one textbox.
        assertEquals(1, fromElement.getTabElement("b").getElementsByTagName("textbox").getLength());

        // the system navigation takes the client area's adjacent controls in order, and gives them back when it is off
        assertEquals(":GotoOnlyNav: n1 n2 n3", clientArea(wcs, "1", "<textbox id='n1'/><textbox id='n2'/><textbox id='n3'/>"));
        // With the bar off, the three textboxes stay in the second sectioncol, in their order.
        assertEquals("n1 n2 n3", clientArea(wcs, "0", "<section id='s'><sectionrow id='r'><sectioncol id='c1'><navsection id='nav'/></sectioncol>"
                + "<sectioncol id='c2'><textbox id='n1'/><textbox id='n2'/><textbox id='n3'/></sectioncol></sectionrow></section>"));
    }
}
