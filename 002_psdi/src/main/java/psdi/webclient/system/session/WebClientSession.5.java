package psdi.webclient.system.session;
import java.rmi.ConnectException;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.ServerError;
import java.rmi.ServerException;
import java.rmi.UnknownHostException;
import java.rmi.UnmarshalException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Queue;
import java.util.ResourceBundle;
import javax.servlet.http.HttpSessionBindingListener;
import org.w3c.dom.Element;
import psdi.mbo.MaxMessage;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationWarningException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.util.logging.MXLogger;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.ESigLoginException;
import psdi.webclient.system.controller.MXApplicationLiteralWarningException;
import psdi.webclient.system.controller.MXGenericException;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.workflow.WorkflowDirector;

/**
 * Transient fields are not kept if the session is serialized, so they must be rebuilt on demand,
 * as the workflow director is.
 */
public class WebClientSession implements HttpSessionBindingListener
{
	private transient WebClientEvent currentEvent;

	// debug level used for browser calls to servlet
	private int debuglevel=0;
	
	// array of MXExceptions to be thrown when appropriate
	private transient ArrayList<MXException> warningList;
	private transient MboSetRemote maxMessageMboSet;

	// message box queue
	private final Queue<Map<String,String>> messageBoxQueue = new LinkedList<Map<String,String>>();

	// the thread object that runs the operations
	private transient AsyncProcess runnableObj;

	// reference to the workflow director so we don't get a new one every time we need it
	private transient WorkflowDirector director;

	// are we in design mode?
	private boolean designmode;
	/**
	 * Starts true so completion is reported unless a caller clears it with setLongOpChecked.
	 */
	private boolean longOpChecked = true;
	private boolean advancedLongOp;

	//sets the skin
	private String skin = "classic";
	private transient MXLogger uiSessionLogger;

	// kinds of request the session handles
	public enum RequestType 
	{
		   SYNC, ASYNC, HIGHASYNC, NORENDER;

		   public static RequestType valueFor(String type) 
		   {
			   // Matching ignores case, so "async" gives ASYNC. An unknown name throws
			   // IllegalArgumentException and null throws NullPointerException.
			   return valueOf(type.toUpperCase());
		   }
	};
	/**
	 * Every request is treated as synchronous until this is changed.
	 */
	private transient RequestType requestType = RequestType.SYNC;

	private boolean performApplink;

	/** 
	 * Queues a long operation to be run, and tells the session
	 * what the datasource is waiting on.
	 * 
	 * @param dataSrc
	 * @param method
	 */
	public boolean runLongOpQuery(DataBean dataSrc, String method, boolean showMessages, String longOpMessage)
	{  
		boolean longopdialogloaded = false;
		// Status 0 starts the operation and status 2 reports completion. Any other status returns
		// false without doing anything.
		switch (getLongOpStatus())
		{
		case 0 : // long op not started
			String eventValue = getCurrentEvent().getValueString();
			if (!showMessages)
				showMessages = eventValue.equalsIgnoreCase("advancedlongop");
			// The data bean is locked before the worker is created and started.
			dataSrc.setAsyncLock(true);
			runnableObj = new AsyncProcess(this, dataSrc, method);
			runnableObj.startLongOp();
			// hasLongOpCompleted reports true only while this flag is set, so it must be set
			// before the completion check below.
			longOpChecked = true;
			advancedLongOp = showMessages;
			
			long startTime =  System.currentTimeMillis(); 
			// Polls every 30 ms until the operation completes or the wait time passes. With the
			// default 3000 ms that is about 100 polls before the progress dialog is loaded.
			while (!hasQueryLongOpCompleted()) {
				long execTime = System.currentTimeMillis() - startTime;
				// if this is taking longer than the wait time show the progress dialog
				
				// the wait time comes from the webclient.longopquerydialogwaitetime property, default 3s
				int waitetime = 3000;
				// The property is read and parsed on every poll. A value that is not an integer
				// throws NumberFormatException out of this method.
				waitetime = Integer.parseInt(WebClientRuntime.getWebClientProperty("webclient.longopquerydialogwaitetime", "3000"));
				if (execTime > waitetime) {
					loadLongOpDialog("query_longopwait", showMessages, longOpMessage);
					longopdialogloaded = true;
					break;
				}
				

				// give the thread a little time to execute before checking again
				try {
					Thread.sleep(30);
				}
				catch (InterruptedException e) {
					// An interrupt does not end the wait; the loop keeps polling.
					e.printStackTrace();
				}
			}
			// if we finished the long op right now let's clean up, otherwise we must wait
			// until either the long op finishes or the user cancels the long op via the dialog
			if (this.hasLongOpCompleted() && !longopdialogloaded)
			{
				longOpQueryCleanup();
			}
			break;
		case 2 : // long op complete
			return true;	
		}  
		return false;
	}
	
	/**
	 * Stops the long operation query, waiting up to five minutes for a running one to finish.
	 */
	public void stopLongOpQuery()
	{
		// Boolean.valueOf gives false for a missing property and true only for "true" in any case.
		// A missing "showmessages" therefore takes the cleanup path.
		Boolean showMessages = Boolean.valueOf(getCurrentApp().getCurrentPage().getProperty("showmessages"));
		if (!showMessages)
		{
			getCurrentApp().popPage();
			handleMXWarnings(false);
	
			if (runnableObj != null) {
				// If it's already running wait for it to finish
				long startTime = System.currentTimeMillis(); 
				// Polls every 30 ms for at most 300000 ms (5 minutes), and only while the
				// operation has started and not yet completed.
				while (runnableObj.hasLongOpStarted() && !runnableObj.hasLongOpCompleted() && (System.currentTimeMillis() - startTime) < 300000)
				{
					try {
						Thread.sleep(30);
					} catch (InterruptedException e)
					{
					}
				} 
				
				if (runnableObj.hasLongOpStarted() && !runnableObj.hasLongOpCompleted())
				{
					uiSessionLogger.warn("WebClientSession.stopLongOpQuery() took over 5 minutes to complete.");
					// If the operation is still running after the wait, this returns early, so
					// runnableObj stays set and "esigvalidated" is not removed from the app.
					return;
				}
				
				runnableObj.stopLongOpQuery();
				runnableObj = null;
			}
		}
		getCurrentApp().remove("esigvalidated");
	}

	public int getLongOpStatus()
	{
		// Status 0 means no operation has been queued.
		return runnableObj == null ? 0 : runnableObj.getLongOpStatus();
	}

	public boolean hasLongOpStarted()
	{
		return runnableObj == null ? false : runnableObj.hasLongOpStarted();
	}

	/**
	 * 
	 * @param longopChecked
	 */
	public void setLongOpChecked(boolean longopChecked)
	{
		this.longOpChecked = longopChecked;
	}	
	
	public boolean hasLongOpCompleted()
	{
		// Unlike hasQueryLongOpCompleted, this is false when there is no operation or when the
		// checked flag is cleared.
		return this.longOpChecked && runnableObj != null && runnableObj.hasLongOpCompleted();
	}
	
	public boolean hasQueryLongOpCompleted()
	{
		// With no operation in progress, the query counts as already completed.
		boolean completed = runnableObj == null ? true : runnableObj.hasLongOpCompleted();
		return completed;
	}

	public WebClientEvent getLongOpEvent()
	{
		return runnableObj == null ? null : runnableObj.getLongOpEvent();
	}

	public String getLongOpMethod()
	{
		return runnableObj == null ? null : runnableObj.getMethod();
	}

	public void finishLongOpEvent()
	{
		WebClientEvent originalEvent = getLongOpEvent();

		if (originalEvent != null)
		{
			// The original event is marked with status 1 before being dispatched again.
			originalEvent.setStatus(1);
			handleEvent(originalEvent);
		}
	}

	public void longOpCleanup()
	{
		if (runnableObj != null)
		{
			Boolean showMessages = Boolean.valueOf(getCurrentApp().getCurrentPage().getProperty("showmessages"));
			// When the page shows messages, the worker is left in place and only the e-signature
			// flag is removed.
			if (!showMessages)
			{
				getCurrentApp().popPage();
				handleMXWarnings(false);
				runnableObj.longOpCleanup();
				runnableObj = null;
			}
			getCurrentApp().remove("esigvalidated");
		}
	}
	
	/**
	 * Unlike longOpCleanup, this does not pop a page. It runs when the query finished before the
	 * progress dialog was loaded, so there is no dialog page to remove.
	 */
	public void longOpQueryCleanup() {
		if (runnableObj != null)
		{
			Boolean showMessages = Boolean.valueOf(getCurrentApp().getCurrentPage().getProperty("showmessages"));
			if (!showMessages)
			{
				handleMXWarnings(false);
				runnableObj.longOpCleanup();
				runnableObj = null;
			}
			getCurrentApp().remove("esigvalidated");
		}
	}

	/**
	 * Get the workflow director instance.  If it doesn't already exist create it.
	 * @return
	 */
	public WorkflowDirector getWorkflowDirector()
	{
		if (director == null)
		{
			// Created once per session and reused by later calls.
			director = new WorkflowDirector(getMXSession());
		}
		return director;
	}

	/**
	 * Get a specific property from the settings resource bundle
	 * @param prop
	 * @return
	 */
	public String getSettingsProperty(String prop)
	{
		return getSettingsProperty(prop, (String[])null);
	}

	/**
	 * Gets the MaxMessage from maxmessages based on an MXException
	 * @param mxe
	 * @return
	 */
	public MaxMessage getMaxMessage(MXException mxe)
	{
		return getMaxMessage(mxe.getErrorGroup(), mxe.getErrorKey());
	}

	/**
	 * Gets the MaxMessage object from maxmessages based on a RemoteException
	 * @param e  The RemoteException
	 * @return  The MaxMessage extracted from the RemoteException
	 */
	public MaxMessage getMaxMessage(RemoteException e)
	{		
		String msgKey = null;

		if (e instanceof UnknownHostException)
		{
			msgKey = "unknownhostexception";
		}
		else if (e instanceof ConnectException)
		{
			msgKey =  "connectexception";
		}
		else if (e instanceof MarshalException)
		{
			msgKey =  "marshalexception";
		}
		else if (e instanceof UnmarshalException)
		{
			msgKey =  "unmarshalexception";
		}
		else if (e instanceof ServerError)
		{
			// ServerError and ServerException share one message key.
			msgKey =  "serverexception";
		}
		else if (e instanceof ServerException)
		{
			msgKey =  "serverexception";
		}
		else
		{
			msgKey =  "remoteexception";
		}

		return getMaxMessage("system", msgKey);
	}

	/**
	 * Get a specific property from the settings resource bundle, preferring the skin-specific one
	 * @param prop
	 * @return
	 */
	public String getSettingsProperty(String prop, String[] params)
	{
		// With skin "classic", prop "x" is looked up as "x.classic" first and then as "x". If both
		// are missing, MissingResourceException reaches the caller.
		ResourceBundle settingsBundle = ResourceBundle.getBundle("resources.defaults.setting",getLocale());
		String value = null;

		if (settingsBundle != null) {
			String css_prefix = "";
			String skin = getSkinName();

			if (!skin.equals(""))
				css_prefix = "." + skin;

			try {
				value = settingsBundle.getString(prop + css_prefix);
			} 
			catch (MissingResourceException mre)
			{	
				value = settingsBundle.getString(prop);
			}
			// Parameters are substituted with MessageFormat, so "{0}" in the value takes
			// params[0].
			if( params != null && value != null)
			{
				MessageFormat fmt = new MessageFormat(value);
				return fmt.format( params );
			}
		}

		return value;
	}

	/**
	 * Gets a specific message from maxmessages
	 * @param group
	 * @param key
	 * @return
	 */
	public MaxMessage getMaxMessage(String group, String key)
	{
		// Lookup order is the current app's message for the key, then the group's message. Any
		// failure is swallowed, so a null result falls through to the placeholder below.
		MaxMessage ret = null;

		try {
			MboSetRemote maxMessageMboSet = getMaxMessageMboSetRemote();

			if (maxMessageMboSet == null)
			{
				maxMessageMboSet = getMXSession().getMboSet("MAXMESSAGES");
				setMaxMessageMboSetRemote( maxMessageMboSet );
			}

			try {

				// check the cache
				maxMessageMboSet = getMaxMessageMboSetRemote();

				if (maxMessageMboSet == null)
				{
					maxMessageMboSet = getMXSession().getMboSet("MAXMESSAGES");
					setMaxMessageMboSetRemote( maxMessageMboSet );
				}

				try {
					if (getCurrentAppId() != null)
					{
						ret = maxMessageMboSet.getMaxMessage(getCurrentAppId(), key);
					}
				} catch (Throwable th) {
					// try to recover with a fresh set
					th.printStackTrace();
					// Any failure on the cached set replaces the cache with a fresh set and
					// retries the app lookup once.
					maxMessageMboSet = getMXSession().getMboSet("MAXMESSAGES");
					setMaxMessageMboSetRemote( maxMessageMboSet );

					ret = maxMessageMboSet.getMaxMessage(getCurrentAppId(), key);
				}

				if (ret == null)
				{   // look for it in the global set
					ret = maxMessageMboSet.getMaxMessage(group, key);
				}

			} catch (Throwable t) {
				t.printStackTrace();
			}

			if (ret == null)
			{   // go to the server to dig for it
				ret = maxMessageMboSet.getMaxMessage(group, key);
			}
		}
		catch (Throwable t)
		{
		}

		if (ret == null)
		{
			// The placeholder never leaves callers with null. Its text is "group/key", for example
			// "system/connectexception", shown as a message box with options 1.
			ret = new MaxMessage("EN-US");

			ret.setGroup(group);
			ret.setKey(key);
			ret.setDisplayMethod("MSGBOX");
			ret.setValue(group + "/" + key);
			ret.setOptions(1);
		}

		return ret;
	}


	/**
	 * Get message text from an exception
	 * @param mxe
	 * @return
	 */
	public String getMessage(MXException mxe)
	{
		String message = "";
		try {
			MboSetRemote anySet = getMXSession().getMboSet("MAXMESSAGES");

			message = mxe.getMessage(anySet);
		}
		catch (Exception e)
		{  
			// If the text cannot be resolved, the message falls back to "group/key".
			message = mxe.getErrorGroup() + "/" + mxe.getErrorKey();
		}

		message = removeControlMarker(message);

		return message;

	}

	/**
	 * Get a specific message from maxmessages
	 * @param group
	 * @param key
	 * @return
	 */
	public String getMessage(String group, String key)
	{
		return getMessage(group, key, null);
	}

	/**
	 * Get a specific message from maxmessages with parameters
	 * @param group
	 * @param key
	 * @param params
	 * @return
	 */
	public String getMessage(String group, String key, String[] params)
	{
		String message = "";
		MaxMessage maxMessage = getMaxMessage(group, key);
		if (params != null)
		{
			message = maxMessage.getMessage(params);
		}
		else
		{
			message = maxMessage.getMessage();	
		}

		message = removeControlMarker(message);	

		return message;
	}

	// strips the {control} marker from message text
	private String removeControlMarker(String message)
	{
		return WebClientRuntime.replaceString(message, "{control}", "");
	}

	/**
	 * Get a list of messages from a set of keys
	 * @param group
	 * @param key
	 * @return
	 */
	public String[] getMessages(String group, String[] key)
	{
		// A null or empty key array gives null, not an empty array.
		if (key != null && key.length != 0)
		{
			String[] ret = new String[key.length];
			for (int idxKey=0; idxKey < key.length; idxKey++)
			{
				ret[idxKey] = getMessage(group, key[idxKey]);
			}

			return ret;
		}

		return null;
	}

	/**
	 * Returns the text of a message from maxmessages for display on the client, with the
	 * message id appended when there is one.
	 * 
	 * @param group
	 * @param key
	 * @return
	 */
	public String getClientSideMessage(String group, String key)
	{
		MaxMessage message = getMaxMessage(group, key);
		String messageString = message.getMessage();
		String id = message.getId();
		// A non-empty id is appended in parentheses, as in "text (id)".
		if (id.length() > 0) {
			messageString += " ("+id+")";
		}
		return messageString;
	}

	/**
	 *  Present a messagebox to user with a list of warnings separated by newline.
	 *  
	 * @param srcEvent
	 * @param title not used
	 * @param warnings, the warnings string
	 * @param flags, the flags for the dialog box
	 */
	public void showMessageBox(WebClientEvent srcEvent, String title, String warnings, int flags)
	{
		Hashtable<String,String> messageInfo = new Hashtable<String,String>();

		messageInfo.put("value", warnings);
		messageInfo.put("options", Integer.toString(flags));
		messageInfo.put("displaymethod", "MSGBOX");
		// put it out.
		generateMessage(srcEvent, messageInfo);
	}

	/**
	 * Present a messagebox to the user.  It gets the message from maxmessages,
	 * substitutes in the parameters and removes any {control} marker.
	 * @param messageFile
	 * @param key
	 * @param params
	 */
	public void showMessageBox(WebClientEvent srcEvent, String messageFile, String key, String[] params)
	{
		showMessageBox(srcEvent, messageFile, key, (Object[]) params);
	}

	/**
	 * Present a messagebox to the user.  It gets the message from maxmessages,
	 * substitutes in the parameters and removes any {control} marker.
	 * @param messageFile
	 * @param key
	 * @param params
	 */
	public void showMessageBox(WebClientEvent srcEvent, String messageFile, String key, Object[] params)
	{
		// if we are in design mode, don't attempt to show messageboxes since there is no one
		// to answer us
		if (designmode)
			return;

		MaxMessage message = getMaxMessage(messageFile, key);

		generateMessage(srcEvent, getMessageInfo(message,params));
	}

	/**
	 * Present a messagebox to the user for the current event.  It gets the message from
	 * maxmessages, substitutes in the parameters and removes any {control} marker.
	 * @param messageFile
	 * @param key
	 * @param params
	 */
	public void showMessageBox(String messageFile, String key, String[] params)
	{
		showMessageBox(getCurrentEvent(), messageFile, key, (Object[]) params);
	}

	/**
	 * Present a messagebox to the user.  The an exception is passed to this method.
	 */
	public void showMessageBox(WebClientEvent srcEvent, MXException mxe)
	{	
		// in async mode only the invalidyorn error is shown, so just return for the rest
		if( RequestType.SYNC != requestType && !mxe.getErrorKey().equals("invalidyorn"))
		{
			return;
		}

		if (mxe instanceof ESigLoginException)
		{
			showEsigLoginDialog((ESigLoginException)mxe);	
			return;
		}

		if ((Object) mxe instanceof MXGenericException)
		{
			return;
		}

		AppInstance app = getCurrentApp();
		if (!app.isRendered())
		{
			// An app that has not rendered cannot show a box yet, so the exception goes on the
			// warning list instead.
			addWarning(mxe);
			return;
		}

		// stash away original as we will get generic warning/error messages
		if (!srcEvent.getType().equals("showwarnings"))
		{
			// This is stashed so the generic box raised for a "showwarnings" event does not
			// replace the exception the user actually hit. generateMessage reads it to choose
			// between pausing and clearing the queue.
			app.put("originalMessageException", mxe);
		}
		// need to get the literal message first
		if (mxe instanceof MXApplicationLiteralWarningException)
		{
			Hashtable<String,String> messageInfo = new Hashtable<String,String>();

			messageInfo.put("id", "");
			messageInfo.put("msgkey", "");
			messageInfo.put("msggroup", "");
			messageInfo.put("locale", getUserLanguageCode());
			messageInfo.put("displaymethod", "MSGBOX");
			// A literal warning has no id, key or group. Its text is the exception's own message
			// with options "0".
			messageInfo.put("options", "0");
			messageInfo.put("value", mxe.getMessage());
			// put it out.
			generateMessage(srcEvent, messageInfo);
		}
		else 
		{
			generateMessage(srcEvent, getMessageInfo(getMaxMessage(mxe), mxe));
		}
	}

	/**
	 * Show a message box to the user based on a remote exception thrown on the server.
	 * @param re
	 */
	public void showMessageBox(WebClientEvent srcEvent, RemoteException re)
	{
		MaxMessage message = getMaxMessage(re);

		Object[] params = new Object[0];

		generateMessage(srcEvent, getMessageInfo(message,params));
	}

	/**
	 * Present a messagebox to the user.  The an exception is passed to this method.
	 * @param mxe
	 */
	public void showMessageBox(MXException mxe)
	{
		showMessageBox(getCurrentEvent(), mxe);
	}

	private Hashtable<String,String> getMessageInfo(MaxMessage message, Object[] params)
	{
		Hashtable<String,String> messageInfo = new Hashtable<String,String>();
		String msgid = message.getId();

		messageInfo.put("msgkey", message.getKey());
		messageInfo.put("msggroup", message.getGroup());
		messageInfo.put("locale", message.getLanguage());

		messageInfo.put("dialogicon", "E");
		// check to see if we can set the dialog icon via the messageid
		if (msgid != null && msgid.length() > 1)
		{
			messageInfo.put("dialogicon", msgid.substring(msgid.length() - 1, msgid.length()));
		}

		String displayMethod = message.getDisplaymethod();

		// we need to fix up the display method for mobile apps
		if (getCurrentApp().isMobile() && 
				getCurrentApp().getPageStack().size() == 1 &&
				(!(message.getGroup().equals("workflow") && message.getKey().equals("ProcessStarted"))))
		{
			displayMethod = "MSGBOX";
		}

		messageInfo.put("displaymethod", displayMethod);
		messageInfo.put("options", Integer.toString(message.getOptions()));

		String value="";
		if (params != null)
		{
			value =  message.getTaggedMessage(params);
		}
		else 
		{
			value =  message.getTaggedMessage();
		}	

		value = removeControlMarker(value);

		messageInfo.put("value", value);
		return messageInfo;
	}

	/**
	 * @param message
	 * @param mxe
	 * @return
	 */
	private Hashtable<String,String> getMessageInfo(MaxMessage message, MXException mxe)
	{
		Hashtable<String,String> messageInfo = new Hashtable<String,String>();
		String msgid = message.getId();
		messageInfo.put("id", msgid);
		messageInfo.put("msgkey", message.getKey());
		messageInfo.put("msggroup", message.getGroup());
		messageInfo.put("locale", message.getLanguage());

		messageInfo.put("dialogicon", "E");
		// Yes/no/cancel exceptions always get the "Q" icon, whatever their message id.
		if ((Object) mxe instanceof MXApplicationYesNoCancelException)
		{
			messageInfo.put("dialogicon", "Q");
		}
		else
		{
			// check to see if we can set the dialog icon via the messageid
			if (msgid != null && msgid.length() > 1)
			{
				messageInfo.put("dialogicon", msgid.substring(msgid.length() - 1, msgid.length()));
			}		
		}
		
		String displayMethod = message.getDisplaymethod();

		// we need to fix up the display method for mobile apps
		if (getCurrentApp().isMobile() && 
				getCurrentApp().getPageStack().size() == 1 &&
			(!(message.getGroup().equals("workflow") && message.getKey().startsWith("Process"))))
		{
			displayMethod = "MSGBOX";
		}

		messageInfo.put("displaymethod", displayMethod);
		messageInfo.put("options", Integer.toString(message.getOptions()));
		messageInfo.put("value", getMessage(mxe));
		
		return messageInfo;
	}

	private void generateMessage(WebClientEvent srcEvent, Hashtable<String,String> messageInfo)
	{
		// if we have a long op going on - we need to come back to the long op event after they are done - 
		// otherwise just use the current event
		AppInstance app = getCurrentApp();
		
		if (hasLongOpStarted())
		{
			// During a long operation, the answer to the box must return to the operation's event
			// rather than the current one.
			app.put("originalMessageEvent", getLongOpEvent());
		}
		else if (!srcEvent.getType().equals("showwarnings"))
		{
			app.put("originalMessageEvent", srcEvent);
		}

		String displaymethod = messageInfo.get("displaymethod");

		if (displaymethod == null)
		{
			displaymethod = "MSGBOX";
			messageInfo.put("displaymethod", displaymethod);
		}

		if (displaymethod.equals("MSGBOX"))
		{   // for warnings pause the queue to hold up other events until this messagebox is done;
			// for an error remove all queued events
			MXException mxe = (MXException)app.get("originalMessageException");
			// Warnings, the showwarnings event and the case with no stashed exception only pause
			// the queue. Any other exception clears all queued events first.
			if( srcEvent.getType().equals("showwarnings") || mxe == null || mxe instanceof MXApplicationWarningException )
			{
				pauseQueue();
			}
			else
			{
				this.handleEvent(new WebClientEvent("clearqueue",app.getId(),null,this));
			}
			// Boxes are queued in arrival order, so several messages from one request are shown
			// one after another.
			messageBoxQueue.add(messageInfo);
		}
		else
		{
			// Non-MSGBOX messages are not queued. They are stored on the app as a server message
			// of type "0".
			app.put("servermessage", messageInfo.get("value"));
			app.put("servermessagetype", "0");
		}
				
	}
	/**
	 * PRIVATE
	 * @param messageInfo
	 */
	private void generateMessageBox(Map<String,String> messageInfo)
	{
		// if we are running asynch, no response will be waiting for the message box, so just sit tight
		// till we are done with the synch stuff
		if (requestType == RequestType.SYNC) 
		{
			String msgboxId = "msgbox";

			Element messageboxElement = getCurrentApp().getAppDescriptor().getDialog(msgboxId, this);

			if (messageboxElement != null)
			{
				PageInstance pi = getCurrentApp().createPageInstance(this, messageboxElement);

				// make sure we make it a relevent value
				String label = messageInfo.get("label");

				if (!WebClientRuntime.isNull(label))
				{
					// Only label and value pass through makesafevalue. The other properties are
					// set as given.
					pi.setProperty("label", WebClientRuntime.makesafevalue(label));
				}
				pi.setProperty("value", WebClientRuntime.makesafevalue(messageInfo.get("value")));

				pi.setProperty("msgId", messageInfo.get("id") );
				pi.setProperty("options", messageInfo.get("options"));
				pi.setProperty("displaymethod", messageInfo.get("displaymethod"));
				pi.setProperty("preformattedtext", messageInfo.get("preformattedtext"));

				String iconsuffix = messageInfo.get("dialogicon");

				// get the icon for the messagebox
				pi.setProperty("icon", getDialogIcon(iconsuffix));

				pi.broadcastEvent(new WebClientEvent("initialize", msgboxId, null, this));
			}
		}
	}

	/**
	 * PUBLIC
	 * @param messageInfo
	 */
	public void generateMessageBoxForTable(Hashtable<String,String> messageInfo)
	{
		generateMessageBox(messageInfo);
	}

	/**
	 * PUBLIC
	 * @param message
	 * @param mxe
	 * @return
	 */
	public Hashtable<String,String> getMessageInfoForTable(MaxMessage message, MXException mxe)
	{
		return getMessageInfo( message, mxe);
	}

	/**
	 * PUBLIC
	 * @param message
	 * @param params
	 * @return
	 */
	public Hashtable<String,String> getMessageInfoForTable(MaxMessage message, Object[] params)
	{
		return getMessageInfo( message, params);
	}

	/**
	 * PUBLIC
	 * @param srcExcept
	 */
	public void showEsigLoginDialog(ESigLoginException srcExcept)
	{
		getCurrentApp().put("esigexceptioninfo", srcExcept);
		loadDialog("esiglogindialog");
	}

	public boolean addMXWarnings(MXException[] warnings)
	{
		if (warnings != null && warnings.length > 0)
		{
			for (int idx = 0; idx < warnings.length; idx++)
			{
				addWarning(warnings[idx]);
			}

			return true;
		}

		return false;
	}

	/**
	 * This method will take any warnings on the warnings list and return a messagebox with their text
	 */
	public boolean handleMXWarnings()
	{
		return handleMXWarnings(true);
	}

	/**
	 * This method will take any warnings on the warnings list and return a messagebox with their text
	 */
	public boolean handleMXWarnings(boolean showMultipleWarningsSeparately)
	{
		String currentEventType = getCurrentEvent().getType();
		String waitWarn = null;

		try
		{
			waitWarn = (String) getRequest().getAttribute("waitwarnings");
		}
		catch (Throwable e)
		{
		}

		// Sometimes asynchronous events can happen - particularly with long ops and data binding.  In those cases
		// we need to wait for the event to render first before we can show warnings
		if (!currentEventType.equals("returnwithvalue") &&
				WebClientRuntime.isNull(waitWarn))
		{

			boolean hasWarnings = hasWarnings();

			// With more than one warning and combined display requested, the list is drained into
			// a single literal warning joined by newlines. For example, three warnings become one
			// message with two newlines.
			if (hasWarnings && warningList.size() > 1 && !showMultipleWarningsSeparately)
			{
				StringBuffer allWarnings = new StringBuffer("");

				while (!warningList.isEmpty())
				{
					allWarnings.append(getMessage(warningList.remove(0)));

					if (!warningList.isEmpty())
					{
						allWarnings.append("\n");
					}
				}

				addWarning(new MXApplicationLiteralWarningException(allWarnings.toString()));
			}

			// This is the value taken before merging, so it stays true when several warnings were
			// collapsed into one.
			return hasWarnings;
		}

		return false;
	}

	/**
	 * Posts the user's answer to a yes/no/cancel exception to the server
	 * 
	 * @param mxe
	 * @param msgReturn
	 */
	public void setUserInput(MXException mxe, int msgReturn)
	{
		// Only yes/no/cancel exceptions carry an answer to post. Other exception types are
		// ignored.
		if ((Object) mxe instanceof MXApplicationYesNoCancelException)
		{
			try
			{
				MXSession s = getMXSession();        	
				((MXApplicationYesNoCancelException) (Object) mxe).postUserInput(s.getMXServerRemote(), msgReturn, s.getUserInfo());
			}
			catch (MXException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void clearUserInput()
	{
		try
		{
			MXSession s = getMXSession();        	
			s.getMXServerRemote().clearUserInput(s.getUserInfo());
		}
		catch (MXException e)
		{
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Long op code for doing this
	 * @param datasrc
	 */
	public void showLongopDialog(String datasrc)
	{
		queueEvent(new WebClientEvent("initializeop","longop",datasrc,this));
	}

	
	public void gotoApplink(String url)
	{ 
		String maximoUrl = null;

		// The url must be non-empty. A leading '?' means a query for the ui servlet: "?x=1"
		// becomes "<context>/ui/?x=1".
		if (url.charAt(0) == '?')	// derived from ui
		{
			String servletBase = getMaximoRequestContextURL();
			maximoUrl = servletBase + "/ui/" + url;
		}
		else	// derived from ref/applink
		{
			maximoUrl = url;
		}

		// add our session id parameter to the URL
		url = maximoUrl + ( maximoUrl.indexOf("?") >= 0 ? "&" : "?" ) + getUISessionUrlParameter();

		// if we have debug turned on in our current session, add that to the applink
		if (debuglevel > 0)
		{
			url = url + "&debug=" + debuglevel;
		}

		if (getPortalMode())
		{
			// "&" is always correct here because the session parameter above guarantees the url
			// already has a query.
			url = url + "&portalmode=true";
		}

		performApplink(true);
		
		// force the applink conditions
		getCurrentApp().setRedirectURL(url);
		// Rendering is cancelled so the response carries the redirect instead of a page.
		currentEvent.cancelRender();
	}

	public boolean handleDialogOK(boolean advancedLongOp) throws RemoteException
	{
		return handleDialogOK(advancedLongOp, "");
	}
}
