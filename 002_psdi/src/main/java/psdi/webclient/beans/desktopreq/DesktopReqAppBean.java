/*
 * Runs a desktop requisition web app. At startup it decides whether to open on a new record. It
 * copies templates into new requisitions, reopens drafts by queueing "changeapp" events that carry
 * an mrid, and handles submit, save-as-draft and line validation. The reqFromTemplate flag is set
 * once a template copy is saved, is read by initialize, submit and savedraft, and is cleared by
 * the last two. submit records currentDRId for viewreqdetails and sets calledByDeskTopAppBean, so
 * the overridden autoInitiateWorkflow starts workflow when reached from submit and then clears the
 * flag.
 */
package psdi.webclient.beans.desktopreq;

import com.ibm.icu.text.NumberFormat;

import java.rmi.RemoteException;

import psdi.app.mr.MRLineRemote;
import psdi.app.mr.MRLineSetRemote;
import psdi.app.mr.MRRemote;
import psdi.app.mr.MRSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.BoundComponentInstance;
import psdi.webclient.system.controller.RequestHandler;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class DesktopReqAppBean extends AppBean
{
  /**
   * While true, initialize does nothing, and submit and savedraft set noResultSet to true before
   * saving; both of them clear it afterwards.
   */
  protected boolean reqFromTemplate = false;
  

  /**
   * Target app of the "changeapp" events queued by editdraft and createdrfromtemplate; initialize
   * replaces it with the current app name when that app is createdr or is based on it.
   */
  protected String createDRAppName ="createdr";
  
  /**
   * Queries MAXAPPS for the current app's row and returns its originalapp, so an app copied from
   * createdr is recognised; resetQbe clears earlier criteria before filtering, and the set is
   * closed after reading.
   */
  private String originalCreateDrAppName() throws MXException, RemoteException {
	  MboSetRemote maxAppsSet = sessionContext.getMXSession().getMboSet("MAXAPPS");
	  maxAppsSet.resetQbe();
	  maxAppsSet.setQbe("app", app.getApp());
	  maxAppsSet.reset();
	  String originalApp = maxAppsSet.getMbo(0).getString("originalapp");
	  maxAppsSet.close();
	  return originalApp;
  }
  
  public void initialize() throws MXException, RemoteException
  {
    if (!this.reqFromTemplate)
    {
      // The || short-circuits, so the MAXAPPS query runs only when the app name itself is not
      // createdr.
      if (this.app.getApp().equalsIgnoreCase("createdr") || originalCreateDrAppName().equalsIgnoreCase("createdr")) {
    	this.createDRAppName = this.app.getApp();
        // With no additional event the app opens on a new record; hasTableData is true only during
        // super.initialize, and insert runs unless the current record is already new.
        if ((this.sessionContext.getCurrentEvent().getAdditionalEvent() == null) || (this.sessionContext.getCurrentEvent().getAdditionalEvent().length() == 0))
        {
          DataBean appDb = this.app.getAppBean();
          this.hasTableData = true;
          super.initialize();
          this.hasTableData = false;
          this.reqFromTemplate = false;
          MboRemote mbo = getMbo();
          if ((mbo == null) || (!mbo.isNew()))
          {
            appDb.insert();
          }
          return;
        }
      }
      super.initialize();
    }
  }

  public int newrecord() throws MXException, RemoteException
  {
    // Closes any open dialog, reinitializes so a fresh record is inserted, then resets the wizard.
    Utility.sendEvent(new WebClientEvent("dialogclose", this.app.getCurrentPageId(), null, this.sessionContext));

    initialize();

    Utility.sendEvent(new WebClientEvent("resetwizard", this.app.getCurrentPageId(), null, this.sessionContext));

    return EVENT_HANDLED;
  }

  public void editdr()
    throws MXException, RemoteException
  {
    DataBean db = Utility.getDataSource(this.sessionContext, this.app.getAppHandler());
    long uid = db.getMbo().getLong("mrid");
    editdraft(uid);
  }

  public void editdrfromlist() throws MXException, RemoteException
  {
    DataBean db = this.app.getDataBean("results_showlist");
    WebClientEvent event = this.sessionContext.getCurrentEvent();
    // The row index carried by the event picks the list row whose mrid is opened.
    int rowIndex = getRowIndexFromEvent(event);
    long uid = db.getMbo(rowIndex).getLong("mrid");
    editdraft(uid);
  }

  public int editdraft(long uid) throws MXException, RemoteException
  {
    // Queued rather than sent, so the app switch happens after the current event finishes;
    // "fromdraft" and the mrid tell the target app which record to load.
    this.sessionContext.queueEvent(new WebClientEvent("changeapp", this.app.getId(), this.createDRAppName, null, "fromdraft", uid, this.sessionContext));

    return EVENT_HANDLED;
  }

  public void createdrfromtmpl() throws MXException, RemoteException
  {
    DataBean db = this.app.getAppBean();
    MRRemote template = (MRRemote)db.getMbo();
    createdrfromtemplate(template);
  }

  public void createdrfromtmpllist()
    throws MXException, RemoteException
  {
    DataBean db = this.app.getDataBean("results_showlist");
    WebClientEvent event = this.sessionContext.getCurrentEvent();
    int rowIndex = getRowIndexFromEvent(event);
    MRRemote template = (MRRemote)db.getMbo(rowIndex);
    createdrfromtemplate(template);
  }

  public int createdrfromtemplate(MRRemote template) throws MXException, RemoteException
  {
    MRSetRemote mrSet = (MRSetRemote)getMboSet();
    // The copy goes into this bean's set and is saved before the switch, so the target app can
    // load it by its mrid.
    MboRemote newmbo = template.copy(mrSet);
    long uid = newmbo.getLong("mrid");
    this.reqFromTemplate = true;
    this.noResultSet = false;
    save();
    this.sessionContext.queueEvent(new WebClientEvent("changeapp", this.app.getId(), this.createDRAppName, null, "fromtemplate", uid, this.sessionContext));

    return EVENT_HANDLED;
  }

  public int viewreqdetails() throws MXException, RemoteException
  {
    Utility.sendEvent(new WebClientEvent("dialogclose", this.app.getCurrentPageId(), null, this.sessionContext));
    DataBean db = Utility.getDataSource(this.sessionContext, this.app.getAppHandler());
    // A nonzero currentDRId (set by submit) wins over the data source's current row; 0 means
    // nothing was submitted.
    long uid = this.currentDRId != 0L ? this.currentDRId : db.getMbo().getLong("mrid");
    this.sessionContext.queueEvent(new WebClientEvent("changeapp", this.app.getId(), "viewdr", null, null, uid, this.sessionContext));

    return EVENT_HANDLED;
  }

  public int viewdraftdetails() throws MXException, RemoteException
  {
    Utility.sendEvent(new WebClientEvent("dialogclose", this.app.getCurrentPageId(), null, this.sessionContext));
    DataBean db = Utility.getDataSource(this.sessionContext, this.app.getAppHandler());
    long uid = db.getMbo().getLong("mrid");
    this.sessionContext.queueEvent(new WebClientEvent("changeapp", this.app.getId(), "viewdrft", null, null, uid, this.sessionContext));

    return EVENT_HANDLED;
  }

  /**
   * Unique id of the last submitted requisition; 0L means none.
   */
  long currentDRId = 0L;

  public int submit() throws MXException, RemoteException
  {
    DataBean db = this.app.getAppBean();
    MRRemote mr = (MRRemote)db.getMbo();
    long id = mr.getUniqueIDValue();
    this.currentDRId = id;
    // Saved first and re-fetched by unique id, so validateLines and approval act on the stored
    // record; the old status is kept for rollback.
    save();
    mr = (MRRemote)getMboForUniqueId(id);
    mr.validateLines();
    String status = mr.getString("status");
    boolean doAutoInit = false;
    try
    {
      MRSetRemote mrSet = (MRSetRemote)getMboSet();
      // With workflow enabled the requisition is unapproved and workflow is started after saving;
      // otherwise it is approved at once.
      if (mrSet.checkWFEnabled())
      {
        mr.unApproveMR();
        doAutoInit = true;
      }
      else
      {
        mr.approveMR();
      }
    }
    catch (MXException me)
    {
      // On failure the pending changes are discarded, the error is shown, the earlier status is
      // written back with flag 11L and saved, and the bean moves back to the record.
      reset();
      WebClientEvent event = this.clientSession.getCurrentEvent();
      this.clientSession.showMessageBox(event, me);
      mr = (MRRemote)getMboForUniqueId(id);
      mr.setValue("status", status, 11L);
      save();
      return moveToUniqueId(id);
    }

    if (!this.reqFromTemplate)
      this.noResultSet = false;
    else
      this.noResultSet = true;
    save();
    moveToUniqueId(id);
    if (doAutoInit)
      try
      {
        this.calledByDeskTopAppBean = true;
        autoInitiateWorkflow();
      }
      catch (MXApplicationException mxae)
      {
        // A CantLaunch error is ignored and submission completes normally; any other error rolls
        // the status back as in the approval failure above.
        if (!mxae.getErrorKey().equalsIgnoreCase("CantLaunch"))
        {
          reset();
          WebClientEvent event = this.clientSession.getCurrentEvent();
          this.clientSession.showMessageBox(event, mxae);
          mr = (MRRemote)getMboForUniqueId(id);
          mr.setValue("status", status, 11L);
          save();
          return moveToUniqueId(id);
        }

      }

    this.reqFromTemplate = false;
    // The drsubmit dialog appears when appName is null or equals createDRAppName; other apps get
    // the reqSibmitted message instead.
    if(appName!=null)
    {	
    if(appName.equalsIgnoreCase(createDRAppName))
      RequestHandler.showDialog(this.sessionContext, "drsubmit");
    else{
      Utility.showMessageBox(this.sessionContext.getCurrentEvent(), "mr", "reqSibmitted", null);
    }
    }else{
    	RequestHandler.showDialog(this.sessionContext, "drsubmit");
    }
    // Returns EVENT_CONTINUE, unlike the other handlers here.
    return EVENT_CONTINUE;
  }

  /**
   * Saves with noResultSet false and shows no message.
   */
  public void fakesave()
    throws MXException
  {
    this.noResultSet = false;
    save();
  }

  public void savedraft() throws MXException
  {
    if (!this.reqFromTemplate)
      this.noResultSet = false;
    else
      this.noResultSet = true;
    save();
    this.reqFromTemplate = false;
    // Unlike submit, a null appName gets the message box rather than the dialog.
    if(appName!=null)
    {	
    if(appName.equalsIgnoreCase(createDRAppName))
      RequestHandler.showDialog(this.sessionContext, "drsavedraft");
    else{
      Utility.showMessageBox(this.sessionContext.getCurrentEvent(), "mr", "savedAsDraft", null);
    }
   }else{
      Utility.showMessageBox(this.sessionContext.getCurrentEvent(), "mr", "savedAsDraft", null);
   }
  }

  public int nexttabvalidate() throws MXException, RemoteException
  {
    tabvalidate();
    // The tab change is queued only when validation returns normally; an exception from
    // tabvalidate leaves the user on the current tab.
    this.sessionContext.queueEvent(new WebClientEvent("changetab", "createreq_tabgroup", "createreq_tabgroup_st3", this.sessionContext));

    return EVENT_HANDLED;
  }

  public int tabvalidate() throws MXException, RemoteException
  {
    DataBean db = this.app.getDataBean("reqlines_table");

    // Every line gets appValidate. When any line has attachments, the lines are saved, the total
    // is recalculated through the first line, formatted in the user's locale and written to
    // totalcost with flag 11L.
    if ((db != null) && (!db.isEmpty()))
    {
      boolean docLinks = false;
      MRLineSetRemote mrlines = (MRLineSetRemote)db.getMboSet();
      int count = mrlines.count();
      for (int i = 0; i < count; i++)
      {
        MRLineRemote mrLine = (MRLineRemote)mrlines.getMbo(i);
        mrLine.appValidate();
        if ((!docLinks) && (!mrLine.getMboSet("DOCLINKS").isEmpty()))
          docLinks = true;
      }
      if (docLinks)
      {
        mrlines.save();
        MRLineRemote tempLine = (MRLineRemote)mrlines.getMbo(0);
        double totalCost = tempLine.reCalculateTotalCost();

        String totalCostInMboLocale = NumberFormat.getInstance(mrlines.getUserInfo().getLocale()).format(totalCost);
        setValue("totalcost", totalCostInMboLocale, 11L);
      }
    }

    DataBean readOnlyLinesBean = this.app.getDataBean("reqlinesro_table");
    // The read-only lines table is refreshed whether or not validation ran, so it shows current
    // values.
    readOnlyLinesBean.refreshTable();
    return EVENT_HANDLED;
  }

  public synchronized int returnLookupValue(MboRemote lookupMbo) throws MXException 
  {
    boolean hasException = false;
    boolean skipCheck = false;
    try
    {
    
      // Domain lookups with a null siteid and PERSON lookups skip the site check; indexOf > 0 does
      // not match a name that starts with DOMAIN.
      if ((lookupMbo.getName().indexOf("DOMAIN") > 0) && (lookupMbo.isNull("siteid")))
        skipCheck = true;
      else if ((lookupMbo != null) && (lookupMbo.isBasedOn("PERSON")))
        skipCheck = true;
      MboRemote mrMbo = getMbo();
      // The check applies only to a new requisition returned into a component that is neither a
      // query field nor a default. For example, a requisition at site A and a lookup row at site B
      // fails with invalidsite, provided the lookup set has a siteid attribute.
      if ((!skipCheck) && (mrMbo != null) && (mrMbo.toBeAdded()) && (lookupMbo != null))
	  {
		BoundComponentInstance component = (BoundComponentInstance)getReturnComponent();
		if ((!component.isQuery()) && (!component.isDefault()))
		{
		  MboValueInfo siteMV = lookupMbo.getThisMboSet().getMboSetInfo().getAttribute("siteid");
		  if ((siteMV != null) && (!mrMbo.getString("siteid").equals(lookupMbo.getString("siteid")))) {
  			hasException = true;
		  }
        }
	  }
    }
    catch (Exception e) {
    }
    if (hasException) {
      throw new MXApplicationException("bb","invalidsite");
    }
    return super.returnLookupValue(lookupMbo);
  }
  
  boolean calledByDeskTopAppBean = false;
  public void autoInitiateWorkflow() throws RemoteException, MXException {
	  try {
		  // super runs only when submit set the flag; finally clears it even if workflow throws,
		  // so other calls do nothing.
		  if (calledByDeskTopAppBean) {
			  super.autoInitiateWorkflow();
		  }
	  } finally {
		  calledByDeskTopAppBean = false;
	  }
  }
}
