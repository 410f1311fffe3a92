package psdi.webclient.controls;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import psdi.util.BidiUtils;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.ComponentInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

/**
 * Common dialog used for displaying user messages
 */
public class Messagebox extends Dialog
{
    /**
     * Set only when a Cancel button is created; it decides whether dialogcancel reports a result
     * or just closes.
     */
    private boolean hasCancel = false;
    private boolean dialogcloseonly = false;
    public Messagebox()
    {
        super();
    }

    /**
     * Initializes the dialog and sets the message field and buttons on the dialog
     */
    @Override
    public void initialize()
    {
        WebClientSession wcs = getWebClientSession();
        PageInstance page = getPage();
        super.initialize();

        //Set the value of the message field and by default the title field
        ComponentInstance messageComponentInstance = getComponent("mb_msg");
        String msgId = getProperty("msgId");

        String msgString = getProperty("value");
        String errorCode = getProperty("value");
        // The help page name uses at most the first 10 characters of the message value.
        if (errorCode.length() > 10)
        {
            errorCode = getProperty("value").substring(0, 10);
        }
        String urlString = WebClientRuntime.getWebClientRuntime().getHelpUrl("com.ibm.support.mbs.doc", "messages/" + errorCode + ".html", "");
        // A help link is appended only for message ids that contain "BMX" and do not end in "I",
        // with case ignored.
        if (msgId.toUpperCase().indexOf("BMX") >= 0 && !msgId.toUpperCase().endsWith("I"))
        {
            if (BidiUtils.isGUIMirrored(wcs.getUserLanguageCode()))
            {
                msgString += "<br>";
            }
            msgString += " <a href='" + urlString + "' target='help'>" + msgId + "</a>";
        }
        messageComponentInstance.setProperty("title", msgString);

        //Set the image source if the image component exists
        ComponentInstance imageComponentInstance = getComponent("mb_img");
        if (imageComponentInstance != null)
        {
            imageComponentInstance.setProperty("src", getProperty("icon"));
        }

        //Add a title if necessary

        if (WebClientRuntime.isNull(getProperty("label")))
        {
            setProperty("label", wcs.getMessage("ui", "msgboxtitle"));
            setProperty("preformattedtext", getProperty("preformattedtext"));
        }

        //Create the buttons according to the options bitmask.
        boolean defaultAlreadySet = false;
        // A non-positive options value falls back to a Close button alone; a value that is not
        // numeric throws NumberFormatException.
        int options = Integer.parseInt(getProperty("options"));
        if (options <= 0)
        {
            options = WebClientSession.MSG_BTNCLOSE; //Default of close button
        }

        //We'll need this info on the session
        AppInstance app = wcs.getCurrentApp();

        //Keep the original event for a yes/no/cancel message that continues events
        MXException mxe = (MXException) app.get("originalMessageException");
        // The original event is stored on the page so processMsgReturn can queue it again once the
        // required buttons are pressed.
        if (mxe instanceof MXApplicationYesNoCancelException && ((MXApplicationYesNoCancelException) mxe).getContinueEvents() > 0)
        {
            page.put("YNCAdditionalEvent", wcs.getOriginalEvent());
        }

        //OK alone gets a single button that closes the dialog
        if ((options & 0x1f) == WebClientSession.MSG_BTNOK)
        {
            String buttonLabel = wcs.getMaxMessage("messagebox", "MSG_BTNOK").getValue();
            MessageFormat fmt = new java.text.MessageFormat(buttonLabel);
            buttonLabel = fmt.format(new Object[0]);

            ControlInstance button = page.createRuntimeControlInstance(this.getId() + "_ok", "pushbutton", this);
            button.setProperty("label", buttonLabel);
            button.setProperty("mxevent", "dialogclose");
            button.setProperty("default", "true");
            defaultAlreadySet = true;
        }
        else
        {
            //Yes button
            if ((options & WebClientSession.MSG_BTNYES) > 0)
            {
                String buttonLabel = wcs.getMaxMessage("messagebox", "MSG_BTNYES").getValue();
                MessageFormat fmt = new java.text.MessageFormat(buttonLabel);
                buttonLabel = fmt.format(new Object[0]);
                ControlInstance button = page.createRuntimeControlInstance(this.getId() + "_yes", "pushbutton", this);
                button.setProperty("label", buttonLabel);
                button.setProperty("mxevent", "dialogyes");
                button.setProperty("default", "true");
                defaultAlreadySet = true;
            }

            //No button
            if ((options & WebClientSession.MSG_BTNNO) > 0)
            {
                String buttonLabel = wcs.getMaxMessage("messagebox", "MSG_BTNNO").getValue();
                MessageFormat fmt = new java.text.MessageFormat(buttonLabel);
                buttonLabel = fmt.format(new Object[0]);

                ControlInstance button = page.createRuntimeControlInstance(this.getId() + "_no", "pushbutton", this);
                button.setProperty("label", buttonLabel);
                button.setProperty("mxevent", "dialogno");
            }


            //OK button
            if ((options & WebClientSession.MSG_BTNOK) > 0)
            {
                String buttonLabel = wcs.getMaxMessage("messagebox", "MSG_BTNOK").getValue();
                MessageFormat fmt = new java.text.MessageFormat(buttonLabel);
                buttonLabel = fmt.format(new Object[0]);
                ControlInstance button = page.createRuntimeControlInstance(this.getId() + "_ok", "pushbutton", this);
                button.setProperty("label", buttonLabel);
                button.setProperty("mxevent", "dialogok");
                // Yes takes the default when present, so OK becomes the default only when there is
                // no Yes button.
                if (!defaultAlreadySet)
                {
                    button.setProperty("default", "true");
                    defaultAlreadySet = true;
                }
            }

            //Cancel button
            if ((options & WebClientSession.MSG_BTNCANCEL) > 0)
            {
                String buttonLabel = wcs.getMaxMessage("messagebox", "MSG_BTNCANCEL").getValue();
                MessageFormat fmt = new java.text.MessageFormat(buttonLabel);
                buttonLabel = fmt.format(new Object[0]);
                ControlInstance button = page.createRuntimeControlInstance(this.getId() + "_cancel", "pushbutton", this);
                button.setProperty("label", buttonLabel);
                button.setProperty("mxevent", "dialogcancel");
                hasCancel = true;
            }

            //Close button
            if ((options & WebClientSession.MSG_BTNCLOSE) > 0)
            {
                String buttonLabel = wcs.getMaxMessage("messagebox", "MSG_BTNCLOSE").getValue();
                MessageFormat fmt = new java.text.MessageFormat(buttonLabel);
                buttonLabel = fmt.format(new Object[0]);
                ControlInstance button = page.createRuntimeControlInstance(this.getId() + "_close", "pushbutton", this);
                button.setProperty("label", buttonLabel);
                button.setProperty("mxevent", "dialogclose");
            }
        }
    }

    /**
     * Handles when the "Ok" button was pressed.
     * @return 1
     */
    @Override
    public int dialogok()
    {
        processMsgReturn(WebClientSession.MSG_BTNOK);
        return 1;
    }

    /**
     * Handles when the "Cancel" button was pressed.
     * @return 1
     */
    @Override
    public int dialogcancel()
    {
        // Without a Cancel button, cancelling is treated as a plain close and no result is
        // returned to the waiting event.
        if (hasCancel)
        {
            processMsgReturn(WebClientSession.MSG_BTNCANCEL);
            return 1;
        }
        return dialogclose();
    }

    /**
     * Handles when the "Yes" button was pressed.
     * @return 1
     */
    public int dialogyes()
    {
        processMsgReturn(WebClientSession.MSG_BTNYES);
        return 1;
    }

    /**
     * Handles when the "No" button was pressed.
     * @return 1
     */
    public int dialogno()
    {
        processMsgReturn(WebClientSession.MSG_BTNNO);
        return 1;
    }

    /**
     * Closes the dialog and queues the original event with the result of the pressed button.
     * @param msgReturn determines which button was pressed.
     */
    private void processMsgReturn(int msgReturn)
    {
        WebClientSession wcs = getWebClientSession();
        AppInstance app = wcs.getCurrentApp();

        //Get the event and close the dialog
        WebClientEvent event = (WebClientEvent) app.get("originalMessageEvent");
        MXException mxe = (MXException) app.remove("originalMessageException");
        app.popPage(this);

        //Unpause event queue
        wcs.unPauseQueue();

        //Queue the event if it exists
        wcs.setUserInput(mxe, msgReturn);
        if (event != null)
        {
            event.setStatus(1);
            event.setMessageReturn(msgReturn);
            if (mxe instanceof MXApplicationYesNoCancelException)
            {
                event.setMessageReturnId(((MXApplicationYesNoCancelException) mxe).getId());
            }
            wcs.queueEvent(event);
        }

        //Check to see if we have to fire one more event...
        if (mxe instanceof MXApplicationYesNoCancelException)
        {
            int checkReturn = (((MXApplicationYesNoCancelException) mxe).getContinueEvents());
            // Every bit in getContinueEvents must be present in msgReturn; for example, continue
            // value 8 fires for Yes (8) but not for No (16).
            if ((msgReturn & checkReturn) == checkReturn)
            {
                WebClientEvent clientEvent = (WebClientEvent) this.get("YNCAdditionalEvent");
                if (clientEvent != null)
                {
                    wcs.queueEvent(clientEvent);
                }
            }
        }
    }

    /**
     * Closes the dialog without returning a button result.
     * @return 1
     */
    @Override
    public int dialogclose()
    {
        // Unlike processMsgReturn, no user input is recorded and the original event is not queued
        // again.
        WebClientSession wcs = getWebClientSession();
        AppInstance app = wcs.getCurrentApp();
        app.remove("originalMessageException");
        app.popPage(this);
        //Unpause event queue
        wcs.unPauseQueue();
        return 1;
    }

    public boolean dialogcloseOnly()
    {
        return this.dialogcloseonly;
    }

    /**
     * Renders the dialog and, if it is to be closed only, closes it right after rendering.
     */
    @Override
    public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
        // When dialogcloseonly is set the dialog is drawn and then popped at once; it is
        // initialized false and only read here.
        super.render();
        if (dialogcloseOnly())
        {
            WebClientSession wcs = getWebClientSession();
            AppInstance app = wcs.getCurrentApp();
            app.remove("originalMessageException");
            app.popPage(this, true);
            //Unpause event queue
            wcs.unPauseQueue();
        }
        return 1;
    }

}
