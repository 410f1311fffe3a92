// Stands in for the web client's event: a type, a target, a value and its processing state.
package psdi.webclient.system.controller;

import java.util.Map;

import psdi.webclient.system.session.WebClientSession;

public class WebClientEvent
{
    private String type;
    private String targetId;
    private Object value;
    private int row = -1;
    private WebClientSession wcs;
    private BaseInstance source;
    private String additionalEvent;
    private String additionalEventValue;
    private long uniqueId = -1;
    private int status = 1;
    private boolean render = true;
    private int messageReturn = -1;
    private String messageReturnId;
    private Map<String, Object> eventMap;
    private boolean clientEvent;
    private String requestType;
    private boolean passedSigCheck;

    public WebClientEvent(String type, String targetId, Object value, WebClientSession wcs)
    {
        this.type = type;
        this.targetId = targetId;
        this.value = value;
        this.wcs = wcs;
    }

    public WebClientEvent(String type, String targetId, Object value, String row, WebClientSession wcs)
    {
        this(type, targetId, value, wcs);
        if (row != null && row.length() > 0)
            this.row = Integer.parseInt(row);
    }

    public WebClientEvent(String type, String targetId, Object value, String row, String additionalEvent, String additionalEventValue, long uniqueId, WebClientSession wcs, BaseInstance source)
    {
        this(type, targetId, value, row, wcs);
        this.additionalEvent = additionalEvent;
        this.additionalEventValue = additionalEventValue;
        this.uniqueId = uniqueId;
        this.source = source;
    }

    public WebClientEvent(String type, String targetId, Object value, SessionContext sc)
    {
        this(type, targetId, value, sc.getWebClientSession());
    }

    public WebClientEvent(String type, String targetId, Object value, String row, String additionalEvent, long uniqueId, SessionContext sc)
    {
        this(type, targetId, value, row, additionalEvent, null, uniqueId, sc.getWebClientSession(), null);
    }

    public Map<String, Object> getParameters()
    {
        return eventMap;
    }

    public String getType()
    {
        return type;
    }

    public String getTargetId()
    {
        return targetId;
    }

    public Object getValue()
    {
        return value;
    }

    public String getValueString()
    {
        return value == null ? "" : value.toString();
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    public int getRow()
    {
        return row;
    }

    public void setRow(int row)
    {
        this.row = row;
    }

    public WebClientSession getWebClientSession()
    {
        return wcs;
    }

    // The control that sent the event: the one set, else the control of the current page that the event
    // targets.
    public ControlInstance getSourceControlInstance()
    {
        if (source == null && wcs != null && wcs.getCurrentPage() != null)
            source = wcs.getCurrentPage().getControlInstance(targetId);
        return source instanceof ComponentInstance ? ((ComponentInstance) source).getControl() : (ControlInstance) source;
    }

    public ControlHandler getSourceControl()
    {
        return getSourceControlInstance();
    }

    public ComponentInstance getSourceComponentInstance()
    {
        return source instanceof ComponentInstance ? (ComponentInstance) source : null;
    }

    public void setSourceControl(BaseInstance source)
    {
        this.source = source;
    }

    public String getAdditionalEvent()
    {
        return additionalEvent;
    }

    public long getUniqueId()
    {
        return uniqueId;
    }

    public int getEventStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public boolean wasProcessed()
    {
        return status == 0;
    }

    public boolean canRender()
    {
        return render;
    }

    public void cancelRender()
    {
        render = false;
    }

    public int getMessageReturn()
    {
        return messageReturn;
    }

    public void setMessageReturn(int messageReturn)
    {
        this.messageReturn = messageReturn;
    }

    public void setMessageReturnId(String messageReturnId)
    {
        this.messageReturnId = messageReturnId;
    }

    public Map<String, Object> getEventMap()
    {
        return eventMap;
    }

    public void setEventMap(Map<String, Object> eventMap)
    {
        this.eventMap = eventMap;
    }

    public boolean isClientEvent()
    {
        return clientEvent;
    }

    public void setClientEvent(boolean clientEvent)
    {
        this.clientEvent = clientEvent;
    }

    public boolean isPassedSigCheck()
    {
        return passedSigCheck;
    }

    public String getRequestType()
    {
        return requestType;
    }

    public void setRequestType(String requestType)
    {
        this.requestType = requestType;
    }

    public String toString()
    {
        return "type=" + type + ", target=" + targetId + ", value=" + value + ", row=" + row;
    }
}
