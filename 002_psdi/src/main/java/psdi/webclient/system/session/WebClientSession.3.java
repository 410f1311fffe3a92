package psdi.webclient.system.session;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingListener;
import org.w3c.dom.Element;
import psdi.app.signature.MaxAppsInfo;
import psdi.app.signature.SignatureCache;
import psdi.app.ticket.TicketRemote;
import psdi.app.workorder.WORemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationWarningException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.util.MXExceptionMediator;
import psdi.util.MXSession;
import psdi.webclient.beans.servicedesk.TicketAppBean;
import psdi.webclient.beans.workorder.WOAppBean;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.BaseInstance;
import psdi.webclient.system.controller.ComponentInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.DatasrcInstance;
import psdi.webclient.system.controller.ESigLoginException;
import psdi.webclient.system.controller.EventQueue;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.AppDescriptor;
import psdi.webclient.system.runtime.LoggingUtils;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.serviceability.Level;
import psdi.webclient.system.serviceability.SessionServiceability;
import psdi.workflow.WorkflowDirector;

/**
 * This represents a server side session with a client (browser).  It is the
 * central point that all controllers tie into to get their jobs done.
 */
public class WebClientSession implements HttpSessionBindingListener
{
	private HttpSession httpSession;
	private HttpServletRequest request;
	private transient MXSession mxSession;

	// represents the "state" stack of the browser
	private transient Stack<AppInstance> appStack = new Stack();
	
	// queue of events that need to be processed
	private transient EventQueue eventQueue;

	// event that is currently being processed
	private transient WebClientEvent currentEvent;

	// the original event that caused our most recent action
	private transient WebClientEvent originalEvent;
	
	// each session contains a serviceability object, which contains serviceability stuff related to this session
	public  final SessionServiceability serviceability = new SessionServiceability(this);	

	// if there is a long running op going, this variable might be non-null
	private transient ComponentInstance longOp;

	// receives new events while the queue is paused
	private transient EventQueue pausedQueue;
	
	private boolean closed;

	public enum RequestType {
	    SYNC, ASYNC, HIGHASYNC, NORENDER;
	    public static RequestType valueFor(String type) {
	      return RequestType.valueOf(type.toUpperCase());
	    }
	}
	private transient RequestType requestType = RequestType.SYNC;
  private Object closeLock = new Object(); 

	/**
	 * @param event
	 * @return 2 if the current event handler has no data source, otherwise 1.
	 */
	private int defaultHandler(WebClientEvent event)
	{
		// see if we are in design mode
		boolean designmode = getDesignmode();
		
		if (event == null || event.getEventStatus() == 0)
			return 1; // just quit if event is null or event is not being processed

		if (event.getValueString().equals("designerevent")) {
			event.setValue(Boolean.valueOf("true"));
			event.setStatus(0);
		}
		// special case: when certain events are going to go to a dialog, they 
		// should not fire the default handler for the current page.  please keep this list small
		if (event.getType().equals("exceptionhandled"))
		{
			event.setStatus(0); // set to not processing, since we wont process it
			setEventState(0);
			return 1;
		}
		ControlInstance callingEventHandler = getCurrentEventHandler();
		String dataSrc = callingEventHandler.getProperty("datasrc");
		
		if (WebClientRuntime.isNull(dataSrc)) {
			return 2;
		}
		else
		{
			// try to find bean and see if it has remote method of same type as event
			AppInstance app = getCurrentApp();
			// some event sources don't have a data source associated with them.
			DataBean bean = app.getDataBean(dataSrc);
			if ((bean != null) && !designmode) {
				boolean eventHandled = false;
				try
				{
					Class<DataBean> beanClass = (Class<DataBean>)bean.getClass();
					
					Method m = beanClass.getMethod(event.getType(), (Class[])null);
					
					printDebugMessage(5, "DEFAULT HANDLER handling event: " + event.getType());
					Object retInt = m.invoke(bean, (Object[])null);
					serviceability.requests.addHandledBy(event, bean);		
					
					printDebugMessage(5, "DEFAULT HANDLER DONE handling event: " + event.getType());
					
					addMXWarnings(bean.getWarnings());
					
					handleMXWarnings();
					
					// all handled events return an integer, so cast form object to integer
					if (retInt instanceof Integer) {
						int ret = ((Integer)retInt).intValue();
						// 2 lets the event fall through
						if (ret != 2) {
							event.setStatus(0); // set to not processing, since we are done processing it
							bean.setLastEventHandled(event);
							setEventState(ret == 1 ? 1 : 0);
							eventHandled = true;
						}
					}
				}
				catch (NoSuchMethodException e)
				{
					try
					{ 
						// try to call on business object
						bean.callRemoteMethod(event.getType());
						serviceability.requests.addHandledBy(event, bean);	
						
						clearUserInput();
						event.setStatus(0);
						bean.setLastEventHandled(event);
						setEventState(1);
						eventHandled = true;
					}
					catch (MXException mxe)
					{
						serviceability.logger.log(Level.WARNING, mxe);
						
						showMessageBox(event, mxe);
						eventHandled = true;
					}
					catch (NoSuchMethodException e1)
					{					
					}
					catch (RemoteException r)
					{
						serviceability.logger.log(Level.WARNING, r);		
						
						showMessageBox(event, "system", "remoteexception", (Object[])null);	
						eventHandled = true;
					}
				}
				catch (java.lang.IllegalArgumentException e)
				{
					serviceability.logger.log(Level.ERROR, e);
				}
				catch (java.lang.IllegalAccessException e)
				{
					serviceability.logger.log(Level.ERROR, e);
					showMessageBox(event, "system", "unknownerror", (Object[])null);
					eventHandled = true;
				}
				catch (MXException mxe)
				{
					serviceability.logger.log(Level.WARNING, mxe);
					
					showMessageBox(event, mxe);
					eventHandled = true;
				}
				catch (RemoteException r)
				{
					serviceability.logger.log(Level.WARNING, r);		
					
					showMessageBox(event, "system", "remoteexception", (Object[])null);	
					eventHandled = true;
				}
				catch (InvocationTargetException e) 
				{
					event.setStatus(0); 
					
					Throwable t = e.getTargetException();
					if (t instanceof MXApplicationWarningException) 
					{
						sendExceptionHandled(event);
						showMessageBox(event, (MXApplicationWarningException)t);
					} 
				  else if (t instanceof ESigLoginException)
				  {
				    showMessageBox(event, (ESigLoginException)t);
				  }
				  else if (t instanceof MXApplicationYesNoCancelException)
				  {
				  	showMessageBox(event, (MXException)t);
				  }
					else if (t instanceof MXException)
					{
						serviceability.logger.log(Level.WARNING, t);		

						// need to send exception handled event to the changed control
						sendExceptionHandled(event); 
						
						// give data bean a chance to show required dialog if appropriate
						MXException mxexc = bean.checkAndDistributeRequiredError((MXException)t);
						if (mxexc != null)
						{
							showMessageBox(currentEvent, mxexc);
						}
						
					}
					else
					{
							MXException mxException = MXExceptionMediator.toMXException(t);
							if (mxException != null) {
								sendExceptionHandled(event); 
								showMessageBox(event, mxException);
							}  else {
								serviceability.logger.log(Level.ERROR, t);
								showMessageBox(event, "system", "unknownerror", null);
							}
					}
					setEventState(0);
					eventHandled = true;
				}
				catch (RuntimeException e)
				{
					serviceability.logger.log(Level.ERROR, e);
					showMessageBox(event, "system", "unknownerror", null);
					eventHandled = true;
				}				
				finally
				{
					if (eventHandled){
						clearUserInput();
						return 1;
					}
				}
			}
			if (loadDialog(event.getType()) != 0 && !designmode)  //if was loaded, we are done here
			{
				if (bean != null && event.getRow() >= 0)
				{
					try
					{
						if (addMXWarnings(bean.getMboSet().getWarnings())) 
						{
							setEventState(0);
							return 1;
						}
					}
					catch (MXException e)
					{
						showMessageBox(event, e);
						setEventState(0);
						return 1;
					}
					catch (RemoteException r)
					{
						showMessageBox(event, "system", "remoteexception", null);
					}
				}
				event.setStatus(0);
				return 1;
			}
		}
		return 1;
	}

	/**
	 * some exceptions cause us to have to send an exceptionhandled event
	 * to the control that was changed by the request.
	 * @param event
	 */
	// TODO: do we need this in async mode too?
	private void sendExceptionHandled(WebClientEvent event) {
		if(requestType != RequestType.SYNC) {  //async and high async requests need not handle exception
			return;
		}
	String changedcomponentid = (String)request.getParameter("changedcomponentid");
			if (!WebClientRuntime.isNull(changedcomponentid))
			{
				AppInstance app = getCurrentApp();
				changedcomponentid = app.getOrigId(changedcomponentid);
				PageInstance page = app.getCurrentPage();
				page.put("changedcomponentid", changedcomponentid);
				ControlInstance changedControl = page.getControlInstance(changedcomponentid);
				if (changedControl == null) 
				{
					app.getCurrentPage().focusOnLast();
				} 
				else
				{
					WebClientEvent newEvent = new WebClientEvent("exceptionhandled", changedcomponentid, event, this);
					try  {
						changedControl.handleEvent(newEvent);
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					catch(Exception e) {
						LoggingUtils.logConsoleMessages(2, "Misbehaving control ("+changedControl+"), threw an exception that it shouldn't have when handling event: " + newEvent);
						e.printStackTrace();
					}
				}
			}
		}

	public boolean hasWorkflowInfo() {
	  WorkflowDirector director = getWorkflowDirector();
	  return director != null && director.getNextDirectionBody() != null;
	}
	
	public EventQueue getEventQueue()
	{
		return eventQueue == null ? new EventQueue() : eventQueue;
	}

	public void queueEvent(WebClientEvent event)
	{
		event.setStatus(1); // mark the event as being processed
		// if we are paused, and we have a pausedqueue, stick new events into paused queue
		if (isQueuePaused() && pausedQueue != null) {
			pausedQueue.push(event);
		}
		else {
			getEventQueue().push(event);
		}
	}
	
	public String getCurrentPageId()
	{
		if (appStack != null && !appStack.empty()) {
			AppInstance appInst = appStack.peek();
			
			return appInst.getCurrentPage().getId();
		}
		return null;
	}

	public PageInstance getCurrentPage()
	{
		if (appStack != null && !appStack.empty()) {
			AppInstance appInst = appStack.peek();
			
			return appInst.getCurrentPage();
		}
		return null;
	}

	// TODO: make this search through all accepted datasources.
	public DataBean getDataBean(String beanId)
	{
		AppInstance app = getCurrentApp();
		if (app != null) {
			return app.getDataBean(beanId);
		}
		return null;
	}
	
	public boolean checkForDialogAccess(String dialogId, Element dialog) {
		try {
			WebClientEvent currentEvent = getCurrentEvent(); 
			HashSet<String> allowedApps = new HashSet(Arrays.asList(dialog.getAttribute("allowedapps").split("\\s*,\\s*")));
			if (!allowedApps.contains(getCurrentAppId()) && currentEvent.isClientEvent() && !currentEvent.isPassedSigCheck()) {
				String idToCheck;
				if(dialogId.startsWith("list_"))
					idToCheck = dialogId.substring(5);
				else
					idToCheck = dialogId;
				MboSetRemote sigOptSet = getMXSession().getMboSet("SIGOPTION");
				SqlFormat sqf = new SqlFormat(getUserInfo(), "optionname=:1 and app != :2");
				sqf.setObject(1, "SIGOPTION", "optionname", idToCheck.toUpperCase());
				sqf.setObject(2, "SIGOPTION", "app", getCurrentAppId().toUpperCase());
				sigOptSet.setWhere(sqf.format());
				sigOptSet.reset();
				if (sigOptSet.isEmpty()) {
					return true;
				}
				 
				LoggingUtils.logConsoleMessages(2, "*** Not authorized for dialog " + dialogId + " in " + getCurrentAppId() + " app ***");
				this.addWarning(new MXAccessException("access", "NotAuthorizedForMbo"));
				return false;
			}
			return true;
		} 
		catch (RemoteException e) {
			e.printStackTrace();
		}
		catch (MXException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	// Handles navigation internal to the current web client session
		public PageInstance findDialog(String dialogId) {
			if (appStack != null && !appStack.empty()) {
			  AppInstance appInst = getCurrentApp();
		
				// if we are trying to load the current dialog, just return it
			  	// TODO: This is possibly problemactic, especially if we are in the middle of a "loop" such as a multirow repeating dropdown, which
			  	// might be "loading" the current dialog.  Investigate.
				if (appInst.getCurrentPageId().equalsIgnoreCase(dialogId))
					return appInst.getCurrentPage();
	
				AppDescriptor ad = appInst.getAppDescriptor();
				Element dialogElement = null;
				boolean isListaction = false;
				if(appInst.onListTab()) {
					dialogElement = ad.getDialog("list_"+dialogId, this);
					if (dialogElement != null || dialogId.startsWith("list_")) //mark as a list action if found or if already a list_ id
						isListaction = true; 
				}
				if (dialogElement == null)
					dialogElement = ad.getDialog(dialogId, this);
				if (dialogElement != null) {
					
					if (dialogId.equalsIgnoreCase("SEARCHMORE")) {
						dialogElement = replaceQbeclearButton(dialogElement);
					}

					if(dialogId.equals("fieldhelp"))
					{
						ComponentInstance fhComponent = originalEvent.getSourceComponentInstance();

						String morehelpstring = fhComponent.getControl().getProperty("moreinformation");
						dialogElement = addMoreinfoButton(dialogElement, morehelpstring);
					}
					
					PageInstance ret = appInst.createPageInstance(this, dialogElement);
					// if dialog was on list of list page, and the list action property isn't false, then make sure it is true.  If it is false, leave false.
					if (isListaction && !ret.getProperty("listaction").equalsIgnoreCase("false"))
						ret.setProperty("listaction", "true");
					
					return ret;
				}
			}
			
			return null;		
		}
	
	/**
	 * This generates an id that doesn't match any existing control id
	 * in the current session.
	 */
	public String getUniqueId() {
	  synchronized(closeLock) {
  		String uid = Long.toString(System.currentTimeMillis());
      
      if(closed) {
        // just in case clients tries to continue using the session after close. As unlikely as it may be.
        return uid;
      }
    
  		String newId = uid;
  		int x = 1;
  		while(findControl(newId) != null) {
  			x++;
  			newId = uid + x;
  		}
  		return newId;
	  }
	}
	
	/**
	 * Looks for dialogs in the design mode session's current app just like findDialog does within an app
	 * @param dialogId
	 */
	public ControlInstance findDialogInDesignerApps(String dialogId) {
		if (appStack != null && !appStack.empty()) {
			AppInstance appInst = getDesignModeWebClientSession().getCurrentApp();

			if (getCurrentApp().getCurrentPage().getId().equals(dialogId))
				return appInst.getCurrentPage();
			
			AppDescriptor ad = appInst.getAppDescriptor();
			Element dialogElement = null;
			
			if(appInst.onListTab())
				dialogElement = ad.getDialog("list_"+dialogId, this);
			if (dialogElement == null)
				dialogElement = ad.getDialog(dialogId, this);
			
			if (dialogElement != null)
				return appInst.createPageInstance(getDesignModeWebClientSession(), dialogElement);			
		}
		
		return null;		
	}
	
	/**
	 * Sets the current longOpComponent
	 * @param component
	 */
	public void setLongOpComponent(ComponentInstance component) {
		this.longOp = component;
	}
	
	/**
	 * Gets the current longOpComponent, returns null if there isn't one.
	 */
	public ComponentInstance getLongOpComponent() {
		return longOp;
	}
	
	private void loadLongOpDialog(String dialogId, boolean showmessages, String longOpMessage) {
		PageInstance dialogInstance = findDialog(dialogId);

		if (dialogInstance != null) {
			// tell this dialog that it is a long op dialog.
			dialogInstance.setProperty("showmessages", showmessages+"");
			dialogInstance.setProperty("longopmessage", longOpMessage);
			dialogInstance.put("_longopPage", "1");
			
			// instantiate the dialogs datasrc
			dialogInstance.broadcastEvent(new WebClientEvent("instantiatedatasrc", dialogId, null, this));

			// process an initialization event
			dialogInstance.broadcastEvent(new WebClientEvent("initialize", dialogId, null, this));
		}
	}
	
	private boolean relockMbo() throws RemoteException, MXException
	{
		// Read the app information of current app and find out whether locking for this app is configured
		String ida = getCurrentApp().getId();
		SignatureCache sigcache = (SignatureCache)MXServer.getMXServer().getFromMaximoCache("SIGNATURE");
		MaxAppsInfo maxinfo = sigcache.getMaxAppsCache(ida.toUpperCase());
		boolean appLockEnabled = maxinfo!=null?maxinfo.isLockEnabled():false;
		
		// relock only if locking is enabled and the app's mbo is locked by this user
		AppBean appBean = (AppBean)getCurrentApp().getAppBean();
		MboRemote mymbo = appBean.getMbo();
		boolean relock = appLockEnabled && mymbo.isMboLockedByMe();
		return relock;
	}

	public int loadDialog(String dialogId)
	{
		return loadDialog(dialogId, false, "");
	}

	public int loadDialog(String dialogId, boolean showmessages, String longOpMessage)
	{
		if (requestType != RequestType.SYNC) {
			return 0;
		}
		PageInstance dialogInstance = findDialog(dialogId);
		boolean hasAccess = true;
		// check for license key for the dialog being opened
		if (dialogInstance != null) 
		{ 
			String licensevalue = dialogInstance.getProperty("licensekey");
			WebClientRuntime wcr = WebClientRuntime.getWebClientRuntime();

			if (!WebClientRuntime.isNull(licensevalue))
			{
				hasAccess = wcr.hasLicenseAccess(licensevalue);
			}

			if (!hasAccess)
			{
				showMessageBox("system", "nolicenseforaction", null);
				getCurrentApp().popPage(dialogInstance, true);
				return 1;
			}

			// send instantiatedatasrc event, instantiating any required databeans.
			try
			{
				WebClientEvent currentEvent = getCurrentEvent();
				AppInstance app = getCurrentApp();
				String savemode = dialogInstance.getProperty("savemode");
				// save anything outstanding
				if (savemode.equalsIgnoreCase("ONLOAD") || savemode.equalsIgnoreCase("ONLOADUNLOAD"))
				{
					AppBean appBean = (AppBean)app.getAppBean();

					//if was on edithist, need to re-enter edithist after SAVE because it's read-only
					boolean editHist = false;
					if ( ( dialogId.equals("addfromlibrary") || dialogId.equals("addnewattachmentfile") || dialogId.equals("addnewattachmentwww") || dialogId.equals("viewattachments")   ) &&
							((appBean instanceof WOAppBean && ((WORemote)appBean.getMbo()).isWOInEditHist())||
							(appBean instanceof TicketAppBean && ((TicketRemote)appBean.getMbo()).isTicketInEditHist()) ))
					{
						editHist = true;
					}

					try
					{
						forceMessagesToMainPage(true);
						boolean relock = relockMbo();
						appBean.SAVE();
						if(relock){
							appBean.getMbo().lock(true);
						}
					}
					catch (MXException e)
					{
						// put up the dialog and get out of here
						showMessageBox(currentEvent, e);
						app.popPage(dialogInstance, true);
						return 1;
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
						return 0;
					}

					if (editHist)
					{
						if (appBean instanceof WOAppBean)
							((WOAppBean)appBean).EDITHIST();
						if (appBean instanceof TicketAppBean)
							((TicketAppBean)appBean).EDITHIST();
					}
				}
				
				dialogInstance.broadcastEvent(new WebClientEvent("instantiatedatasrc", dialogId, null, this));
				dialogInstance.setProperty("showmessages", showmessages+"");
				dialogInstance.setProperty("longopmessage", longOpMessage);
				if (currentEvent.getEventMap() != null && currentEvent.getEventMap().containsKey("selection"))
					dialogInstance.setProperty("selection", (String)currentEvent.getEventMap().get("selection"));
				DataBean dialogBean = ((DatasrcInstance)dialogInstance).getDataBean();
				try
				{
					if (dialogBean != null){
						dialogBean.getMboSet();
					}
				}
				catch (MXException e)
				{
					// failed, so put up the dialog and get out of here.
					showMessageBox(currentEvent, e);
					app.popPage(dialogInstance, true);
					return 1;
				}
				if(dialogInstance.get("popme") == null)
					dialogInstance.broadcastEvent(new WebClientEvent("initialize", dialogId, null, this));
				return 1;
			}
			catch (Throwable t)
			{
			}
			return 0;
		}
		else
			return 2;
	}

	public int loadDialogInDesignerApps(String dialogId) {
		WebClientSession wcs = getDesignModeWebClientSession();
		AppInstance app = wcs.getCurrentApp();
		WebClientEvent event = new WebClientEvent("loaddialog", dialogId, null, wcs);
		event.setSourceControl(app);
		wcs.setCurrentEvent(event);
		wcs.setRequest(this.getRequest());
		wcs.setResponse(this.getResponse());

		HashMap<String, PageInstance> dialogList = app.getDesignerDialogList();
		
		if (dialogList != null)
		{
			PageInstance page = dialogList.get(dialogId.toUpperCase());
			if (page != null && !app.getPageStack().contains(page))
			{
			    page.remove("popme");
			    page.remove("popped");
			    page.setNeedsRender(true);
			    app.getAppDescriptor().loadDialogEntity(page.getElement(), app.getId(), wcs);
			    app.pushPage(page);								
			    if (page.getDataBean() == null) {
			    	page.broadcastEvent(new WebClientEvent("instantiatedatasrcdesign", dialogId, null, wcs));
			    	page.broadcastEvent(new WebClientEvent("initialize", dialogId, null, wcs));
			    }
			}
		}
		return 1;
	}
	
	public ControlInstance getControlInstance(String id) {
	  return getControlInstance(id, false);
	}
	
  public ControlInstance getControlInstance(String id, boolean tableDownload)
	{
		if (id == null || id.length() == 0) {
			return null;
		}

		AppInstance app = getCurrentApp();

		// searching for the app id returns the app
		if (id.equals(app.getId()) && !tableDownload)
			return app;
		
		// check the pagestack first, since current page might have changed on some event
		Stack<PageInstance> allPages = app.getPageStack();
		if (allPages != null) {
			int size = allPages.size();
			// never search through first page
			if (size > 2) {				
				Iterator<PageInstance> iterator = allPages.iterator();
				// skip over first page
				iterator.next();

				// try to find a dialog with this id among the other pages
				while(iterator.hasNext()) {
					PageInstance dialog = iterator.next();
					if (id.equals(dialog.getId()))
						return dialog;
				}
			}
		}
				
		// otherwise, first search current page, which might be the application page, or it might be a dialog
		PageInstance currentPage = app.getCurrentPage();
			
		ControlInstance ci = currentPage.getControlInstance(id);  // try to find control at top level
		if (ci == null) {
			// otherwise look for it in the app page
			ci = app.getApplicationPage().getControlInstance(id);
			
			// Try to find one last time in one appropriate non-modal page if current page isn't modal
			if (ci == null && currentPage.getProperty("modal").equals("false")) {			
				BaseInstance bi = locateNonModalTarget(app, currentPage, id, true);
				if (bi != null) {
					if ((bi instanceof ControlInstance))
						ci = (ControlInstance)bi;
					else if ((bi instanceof ComponentInstance))
						ci = ((ComponentInstance)bi).getControl();
				}
			}
		}
		
		return ci;
	}

  	public AppInstance getCurrentApp()
	{
		if (appStack != null && !appStack.isEmpty()) {
			return (AppInstance)appStack.peek();
		}
		return null;
	}
	
	public String getCurrentAppId() {
		AppInstance app = getCurrentApp();
		return (app == null)? null : app.getId();
	}
	
	public AppInstance getPreviousApp()
	{
		if (appStack != null) {
			int index = appStack.size() - 2;
			if (index >= 0)
				return appStack.get(index);
		}
		return null;
	}	
	
	public MXSession getMXSession() {		
		if (mxSession == null && request != null)
			mxSession =  (MXSession) request.getSession().getAttribute("MXSession"); 	
		
		return mxSession;
	}
	
	public HttpSession getHttpSession() {
		return httpSession;
	}
	
	public void setHttpSession(HttpSession https) {
		this.httpSession = https;
	}	

	public void pushApp(AppInstance ai)
	{
		if (appStack != null) {
			appStack.push(ai);
		}
	}


	public AppInstance popApp()
	{
		if (appStack != null && appStack.size() >= 1)
		{
			AppInstance app = (AppInstance)appStack.pop();
			app.close();
			return app;
		}
		return null;
	}

	public void clearStack()
	{
		 while(popApp() != null) {}
	}
	
	public Stack<AppInstance> getAppStack() {
		return appStack;
	}	

}
