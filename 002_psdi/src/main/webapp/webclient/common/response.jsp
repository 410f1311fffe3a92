<%@ page contentType="text/plain; charset=UTF-8" import="psdi.webclient.system.session.WebClientSession,psdi.webclient.system.controller.*,java.util.Map,psdi.mbo.MboRemote,psdi.webclient.controls.Dialog,psdi.webclient.controls.Table,psdi.webclient.beans.linear.DataItem,psdi.webclient.beans.linear.GroupedChildrenControl,org.w3c.dom.Element,org.w3c.dom.NodeList" %><%
WebClientSession wcs = (WebClientSession) request.getAttribute("wcs");
// the page's links start from the context URL, which the session builds from this live request
out.println("context=" + wcs.getMaximoRequestContextURL());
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
    // the current page's grouped items, and a dialog's table rows with their columns
    java.util.Deque<ControlInstance> drawn = new java.util.ArrayDeque<ControlInstance>(app.getCurrentPage().getChildren());
    while (!drawn.isEmpty()) {
        ControlInstance c = drawn.pop();
        drawn.addAll(c.getChildren());
        if (c instanceof GroupedChildrenControl)
            for (DataItem item : ((GroupedChildrenControl) c).getItems())
                out.println("item=" + item.getId() + " rows=" + item.getElements().size());
        if (c instanceof Table && app.getCurrentPage() instanceof Dialog) {
            NodeList cols = c.getElement().getElementsByTagName("tablecol");
            MboRemote row;
            for (int i = 0; (row = c.getDataBean().getMbo(i)) != null; i++) {
                String line = "row=" + c.getId() + "[R:" + i + "]";
                for (int j = 0; j < cols.getLength(); j++) {
                    String attr = ((Element) cols.item(j)).getAttribute("dataattribute");
                    line += " " + attr + "=" + row.getString(attr);
                }
                out.println(line);
            }
        }
    }
}
for (Map<String, String> box : wcs.getMessageBoxQueue())
    out.println("queued=" + box.get("value"));
%>
