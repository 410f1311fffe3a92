<%@ page contentType="text/plain; charset=UTF-8" import="psdi.webclient.system.session.WebClientSession,psdi.webclient.system.controller.*,java.util.Map" %><%
WebClientSession wcs = (WebClientSession) request.getAttribute("wcs");
wcs.processRender();
AppInstance app = wcs.getCurrentApp();
out.println("uisessionid=" + wcs.getUISessionID());
out.println("csrftoken=" + wcs.getCSRFToken());
out.println("app=" + (app == null ? "" : app.getId()));
if (app != null) {
    out.println("page=" + app.getCurrentPageId());
    for (PageInstance p : app.getPageStack()) {
        out.println("stack=" + p.getId() + (p.getType().equals("messagebox") ? " message=" + p.getProperty("value") : ""));
        for (ControlInstance c : p.getChildren())
            if (c.getType().equals("pushbutton"))
                out.println("  button=" + c.getId() + " event=" + c.getProperty("mxevent") + " label=" + c.getProperty("label"));
    }
    if (app.get("openurl") != null)
        out.println("openurl=" + app.remove("openurl"));
}
for (Map<String, String> box : wcs.getMessageBoxQueue())
    out.println("queued=" + box.get("value"));
%>
