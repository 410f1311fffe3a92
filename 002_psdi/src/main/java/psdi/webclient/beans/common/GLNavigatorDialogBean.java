/*
 * Drives a dialog that builds a GL account one segment at a time for one organization and returns
 * it to the field that opened it. initialize finds the opening control and its data bean, resolves
 * the org ID, and has refreshGLData load the GL format and split the field's current value into
 * segments. setsegment moves to a segment and reruns the valid-component query; setsegmentvalue
 * checks and stores the picked component, then queues setsegment for the next index. execute joins
 * segmentValues with orgID into a storage string and sends it back to the source bean.
 * segmentValues, currentSegment, segmentCount, glFormat and orgID are shared by all of these.
 */
package psdi.webclient.beans.common;

import java.rmi.RemoteException;

import psdi.app.financial.GLComponentsSetRemote;
import psdi.app.system.SystemServiceRemote;
import psdi.mbo.GLFormat;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueData;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.beans.QbeBean;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

public class GLNavigatorDialogBean extends DataBean
{
	/**
	 * One entry per GL segment, where an empty entry means not yet chosen; filled by
	 * refreshGLData, written by setsegmentvalue, blanked from currentSegment onward by refreshGL.
	 */
	private String[] segmentValues = null;
	private int currentSegment = 0;
	private GLComponentsSetRemote componentSet = null;
	/**
	 * Loaded once in refreshGLData and kept while non-null, so a later setOrgId does not reload
	 * it.
	 */
	private GLFormat glFormat = null;
	/**
	 * The source control's dataattribute value read when the dialog is set up; it is parsed into
	 * the starting segments.
	 */
	private String originalGL = "";
	private String orgID = null;
	private String siteID = null;
	private int segmentCount = 0;
	/**
	 * Set to true when the source mbo set is CHARTOFACCOUNTS; nothing shown sets it back to false.
	 */
	private boolean fromCOA = false;
	ControlInstance sourceControl = null;
	DataBean sourceDataBean = null;
	/**
	 * setsegment writes SEGMENTNAME into this bean, so it has to be assigned before any setsegment
	 * event arrives.
	 */
	public GLNavigatorComboboxBean comboboxBean=null;
    /**
     * Source attribute that receives the org ID; fetchOrgAndSiteIdFromSource can replace it with
     * the attribute named in the GLACCOUNT lookup key map.
     */
    public String orgAttribute = "orgid";
    /**
     * Lets refreshGLData run findValidComponents only on its first pass; structureChangedEvent
     * clears it before reinitialising.
     */
    public boolean firstTime = true;

	protected void initialize()  throws MXException, RemoteException {
		super.initialize();
		orgID = null;
		if(sourceDataBean == null)
		{
			// Only looked up while sourceDataBean is null, so reinitialising reuses the control
			// and bean found the first time.
			sourceControl = app.getWebClientSession().getCurrentEvent().getSourceControlInstance();
			if(sourceControl != null)
			{
				sourceDataBean = app.getWebClientSession().getDataBean(sourceControl.getProperty("datasrc"));
				fetchOrgAndSiteIdFromSource();
			}
		}

		GLNavigatorSelectOrgBean orgBean = null;

		// The control's inputmode, compared in lower case, picks which org-selection data source
		// supplies a fallback org ID.
		String inputMode = sourceControl.getProperty("inputmode").toLowerCase();
		if(inputMode.equals("query")){
			orgBean = (GLNavigatorSelectOrgBean) app.getDataBean("query_lookup_glnavigator_org_datasrc");
		}
		else{
			orgBean = (GLNavigatorSelectOrgBean) app.getDataBean("lookup_glnavigator_org_datasrc");
		}

		//if orgID is not set either from above or from event, try to get it from db dialog
		if((orgID == null || orgID.equals("")) && orgBean != null){
			orgID = orgBean.getOrgId();
		}

		// Without an org ID there is no format to load, so the dialog is left empty.
		if ((orgID != null) && (!orgID.equals("")))
			refreshGLData(orgBean);
		else
			clearData();
	}

	public int execute()  throws MXException, RemoteException {
		if(sourceDataBean != null){		
			// Segments are combined with orgID into the storage form before being unformatted for
			// the source field.
			String glaccount = new GLFormat(segmentValues, orgID).toStorageString();
			
			// A source record with a blank org attribute gets orgID before the account value is
			// returned to it.
			if(sourceDataBean.getString(orgAttribute).equals("")){
	        	sourceDataBean.setValue(orgAttribute, orgID);
			}
			// On the list tab, a non-query source returns through the results bean when the app
			// has both a results bean and a bound component.
			if(app.onListTab() && !(sourceDataBean instanceof QbeBean))
			{
				if(app.getResultsBean() != null && app.getBoundComponent() != null)
					app.getResultsBean().returnLookupValue(WebClientRuntime.unFormatString(glaccount));
				else
					sourceDataBean.returnLookupValue(WebClientRuntime.unFormatString(glaccount)); 
			}
			else
				sourceDataBean.returnLookupValue(WebClientRuntime.unFormatString(glaccount));
	    }
		return 1;
	}

	public int cancelDialog() throws MXException, RemoteException
	{
		return 1;
	}

	public int setsegment()  throws MXException, RemoteException {

        int returnValue = 1;

        // The event value is the segment index. With segmentCount 3, "3" is clamped to 2 and "5"
        // stays 5, and both return without requerying; a value that does not start with a digit
        // leaves currentSegment unchanged but is still stored as SEGMENTNAME.
        String seg = app.getWebClientSession().getCurrentEvent().getValueString();
		if(!WebClientRuntime.isNull(seg)){

            if(Character.isDigit(seg.charAt(0)))
                    this.currentSegment = Integer.parseInt(seg);

		    if(currentSegment >= segmentCount) {
                if(currentSegment == segmentCount)
                    currentSegment = segmentCount -1;
                return returnValue;
            }

            comboboxBean.setValue("SEGMENTNAME",seg);

            // A missing property, a read failure or a value that cannot be parsed all leave the
            // exclusion off.
            Boolean excludeCOAProperty = false;
            try {
                String furtherCheckStr = MXServer.getMXServer().getProperty("mxe.app.financial.ExcludeCOACheckinNavigator");
                if(furtherCheckStr != null && !furtherCheckStr.equals("")){
                    excludeCOAProperty = MXFormat.stringToBoolean(furtherCheckStr,clientSession.getUserInfo().getLocale());
                }

            } catch (Exception e) {
                excludeCOAProperty = false;
            }

            // With the exclusion property on, a failed lookup steps back one segment and blanks
            // that segment's value before rethrowing, so the user re-picks the previous component.
            // On the first segment there is none to step back to, so the error is only rethrown.
            if(excludeCOAProperty) {
                try {
                    componentSet.findValidComponents(currentSegment,segmentValues,false,fromCOA,orgID);
                } catch(Exception e) {
                    if(currentSegment > 0) {
                        currentSegment--;
                        segmentValues[currentSegment] = "";
                    }
                    throw e;
                }
            }
            else {
                componentSet.findValidComponents(currentSegment,segmentValues,false,fromCOA,orgID);
            }
            // After the component query is recomputed, the list is sorted by component value and
            // refetched.
            setOrderBy("compvalue asc");
            reset();
        }
        return returnValue;
    }
	public int setsegmentvalue()  throws MXException, RemoteException {

		if(currentSegment >= segmentCount)
			return 1;

		// Without an org there is no component list or GL authorization to check against.
		if ((orgID == null) || (orgID.equals("")))
		{
			throw new MXApplicationException("financial","GLNavOrgId");
		}


		// Handle the "selectrecord" event for the selected segment value
		// manually so the current record is set before reading it.
			WebClientEvent currentEvent = clientSession.getCurrentEvent();
			WebClientEvent additionalSelectRecordEvent = new WebClientEvent("selectrecord", currentEvent.getTargetId(), currentEvent.getValue(), Integer.toString(currentEvent.getRow()), clientSession);
			clientSession.handleEvent(additionalSelectRecordEvent);

		// Read after the extra selectrecord event, so it is the clicked row's component.
		String select = getString("COMPVALUE");

		if(!WebClientRuntime.isNull(select)){

			// Authorization is checked per segment for this org; in the app whose id is USER,
			// getGLAuthForUserApp can grant it instead, otherwise SegmentAccessDenied names the
			// segment.
			boolean hasAccess = getMXSession().getProfile().getGLAuth(this.currentSegment,orgID);
			if(!hasAccess){
                // Special processing for USER app
                boolean missingfailed = true;
                boolean available = true;

                if (app != null)
                {
                    String id = app.getProperty("id");
                    if (id.equalsIgnoreCase("USER"))
                    {
                        // lets check for GL Authory for user
                        available = getMXSession().getProfile().getGLAuthForUserApp(this.currentSegment);
                        if(available)
                        {
                            missingfailed = false;
                        }
                    }
                }
                if(missingfailed)
                {
                    Object[] params = {getSegmentName(this.currentSegment)};
                    throw new MXApplicationException("financial","SegmentAccessDenied",params);
                }
            }

			// validateComponent runs an exact-match query, so a typed value must match a listed
			// component exactly, not just as a prefix.
			if(!validateComponent(WebClientRuntime.unFormatString(select))) {
				String[] msgArray = new String[2];
				msgArray[0] = WebClientRuntime.unFormatString(select);
				msgArray[1] = getSegmentName(getCurrentSegment());
				throw new MXApplicationException("financial","InvalidGLComponent",msgArray);
			}
			//Defensive code to prevent NPE
            if(segmentValues == null){
            	return 1;
            }
            // Stored as read, not unformatted; execute formats and unformats the joined account
            // later.
            segmentValues[currentSegment] = select;

            resetQbe();
            // Advances by queueing setsegment with the next index. With 3 segments, a pick on
            // segment 2 queues "3", which setsegment clamps back to 2.
            clientSession.queueEvent(new WebClientEvent("setsegment", clientSession.getCurrentPageId(), (new Integer(currentSegment + 1)).toString(), clientSession));
		}

		return 1;
	}

	public int refreshGL()  throws MXException, RemoteException {

		resetQbe();

		// Only the current segment and those after it are blanked: with currentSegment 1 of 3,
		// entries 1 and 2 are cleared and entry 0 is kept.
		for(int i=currentSegment;i<segmentCount;i++) {
            segmentValues[i] = "";
		}
		return 1;
	}

	/**
	 * Any failure, including a glFormat that is still null, yields null instead of an exception.
	 */
	public String getPlaceHolder() {
        try {
            if(getMboSet() == null)
            	return null;
            else
            	return glFormat.getPlaceHolder();
        } catch (Throwable t) {
            return null;
        }
    }


	public GLFormat getCurrentGLFormat()  throws MXException {
		return new GLFormat(segmentValues);
	}

	public int getCurrentSegment() {
		return currentSegment;
	}

	/**
	 * An empty or null segment shows the format's placeholder for that position; an index out of
	 * range falls into the catch and returns null.
	 */
	public String getSegmentValue(int segment) {

		try {
            if(getMboSet() == null)
            	return null;
            else if(segmentValues[segment] == null || segmentValues[segment].equals(""))
                    return glFormat.segmentPlaceHolder(segment);

            else
                    return segmentValues[segment];
        } catch (Throwable t) {
            return null;
        }
	}

	public String getSegmentName(int segment) {
		 try {
            if(getMboSet() == null)
            	return null;
            else
            	return glFormat.getSegmentName(segment);
        } catch (Throwable t) {
            return null;
        }
	}

	/**
	 * Unlike the getters around them, this and getSegmentDelimiter do not catch, so they need
	 * glFormat loaded.
	 */
	public int getSegmentSize(int segment) {
		return glFormat.getSegmentLength(segment);
	}

	public char getSegmentDelimiter(int segment) {
		return glFormat.getScreenDelimiter(segment);
	}

	public int getSegmentCount() {
		 try {
            if(getMboSet() == null)
            	return 0;
            else
            	return glFormat.getSegmentCount();
        } catch (Throwable t) {
            return 0;
        }
	}

	public String getSegmentPlaceHolder() {
		 try {
            if(getMboSet() == null)
            	return null;
            else
            	return glFormat.getPlaceHolder();
        } catch (Throwable t) {
            return null;
        }
	}

	public boolean validateComponent(String compVal)  throws MXException, RemoteException {

			boolean valid = false;
	        // The current filter is saved, an exact-match query for compVal is run and counted,
	        // and then the saved filter is restored with exact match off, so the list the user
	        // sees keeps its earlier filter.
	        String qbe = getQbe();
            resetQbe();
            setQbeExactMatch(true);
            setQbe(compVal);
            reset();

			if(count() > 0){
				valid = true;
			}

            resetQbe();
            setQbeExactMatch(false);
            setQbe(qbe);
            reset();
			return valid;
		}

	public void refreshGLData(GLNavigatorSelectOrgBean orgBean)	throws MXException, RemoteException{
		if ((orgID != null) && (!orgID.equals("")))
		{
	        if(sourceDataBean != null) {
	               // The source control's dataattribute names the field whose existing GL value
	               // seeds the segments.
	               MboValueData mvd = sourceDataBean.getMboValueData(sourceControl.getProperty("dataattribute"));
	               if (mvd != null)
	               originalGL = mvd.getData();

	        }

	        componentSet = (GLComponentsSetRemote) getMboSet();
		if(orgID.equals(""))
		{
			return;
		}
		//don't get it again
		if(glFormat == null)
		{
			glFormat = componentSet.getGLFormat(orgID);
		}
		
		if(orgBean!=null && app != null){
			//special processing required for User app to limit the components to valid components belonging to the organization.
			String id = app.getProperty("id");
            if (id.equalsIgnoreCase("USER"))
            {
                MboSetRemote orgSet = orgBean.getMboSet();
                // In the USER app, components are limited to one organization only when the
                // org-selection set holds exactly one record, which becomes the owner of the
                // component set.
                if (orgSet != null && !orgSet.isEmpty() && (orgSet.count() == 1))
                {
                    componentSet.setOwner(orgSet.getMbo(0));
                }
            }
		}
		
		GLFormat glformatOfTarget = new GLFormat(originalGL, orgID);
		
		segmentValues = glformatOfTarget.getSegments();
		segmentCount = glformatOfTarget.getSegmentCount(); 

		currentSegment = 0;

		// currentSegment becomes the first empty segment: ["100","","200"] gives 1; when every
		// segment is filled it stays 0.
		for(int i=0;i<segmentValues.length;i++){

			if(segmentValues[i] == null || segmentValues[i].equals("")){
				currentSegment = i;
				break;
			}
		}

		// find out if the dialog was opened from Chart of Accounts screen or not,
		// the query to obtain the valid components differs for the Chart of Accounts
		if(sourceDataBean.getMboSet().getName().equalsIgnoreCase("CHARTOFACCOUNTS")) {
			fromCOA = true;
		}


		if (firstTime) {
			componentSet.findValidComponents(currentSegment,segmentValues,false,fromCOA,orgID);
			firstTime = false;
		}

		setOrderBy("compvalue asc");
		reset();
		// Reset and current row 0 put the dialog on the first sorted component.
		setCurrentRow(0);
		  }
		else
		   clearData();
	}

	

	public void setOrgId(String newOrgId)
	{
		// The comparison ignores case, so a new ID that differs only in case does not replace the
		// stored one.
		if(orgID == null || !orgID.equalsIgnoreCase(newOrgId))
			orgID = newOrgId;
	}
	public void clearData()  throws MXException
	{
		reset();
		fetchData = false;
	}


	/* find the orgid and siteid for this gl screen
	 * 1) From the source dialog's mbo
	 * 2) From the source dialog's parent's mbo
	 * 3) From the appBean.
	 * 4) Fail, empty org and site id used to populate the dialog
	 *
	 * */
	public void fetchOrgAndSiteIdFromSource()
	{
		// Any failure here is only printed, so orgID and siteID can stay null and initialize then
		// falls back to the org-selection bean or clears the data.
		// sourceDataBean is temporarily swapped to the parent or app bean while searching; the
		// finally restores it on every exit, so later code still writes back to the original bean.
		DataBean sourceDataBeanOld = sourceDataBean;
		try{
			// When the source bean has no current mbo, its parent is tried; if the parent has a
			// zombie or a real mbo, org and site come from the user profile defaults, not from the
			// record.
			if(sourceDataBean.getMbo() == null) //if no mbo on this db then go for parent
			{
				if(sourceDataBean.getMboOrZombie() == null)
				{
					sourceDataBean = sourceDataBean.getParent();
				}
				if(sourceDataBean != null)
				{
					if(sourceDataBean.getMboOrZombie().isZombie() || (sourceDataBean.getMbo() != null))
					{
						MboRemote zombie = sourceDataBean.getMboOrZombie();
						siteID = ((Mbo) zombie).getProfile().getDefaultSite();
						orgID = ((Mbo) zombie).getProfile().getDefaultOrg();
						sourceDataBean = sourceDataBeanOld;
						return;
					}
					else
					{
						sourceDataBean = sourceDataBeanOld;
						return;
					}
				}
				else
				{
					//go to appbean
					sourceDataBean = app.getAppBean();
				}
			}

			if(sourceDataBean.getMbo()!=null)
			{
				// obtain the SITEID of the source MBO, if it exists
				if(sourceDataBean.getMbo().getMboValueInfoStatic("siteid") != null) {
					siteID = sourceDataBean.getMbo().getString("siteid");
				}

				SystemServiceRemote sys = (SystemServiceRemote) getMXSession().lookup("SYSTEM");
				// Each map entry is a pair of attribute names; when the second names orgid, the
				// first is the source attribute to read. An empty or null map falls back to the
				// mbo's own orgid, and when several entries match, the last one wins.
				Object[] map = sys.getLookupKeyMap(sourceDataBean.getMbo().getName(), "GLACCOUNT", getMXSession().getUserInfo());

				if(map == null || map.length == 0)
				{
					orgID = sourceDataBean.getMbo().getString("orgid");
				}else
				{
					for(int i=0; i< map.length; i++) {
						Object[] arr = (Object[])map[i];
						if(arr[1].toString().equalsIgnoreCase("orgid"))
						{
							orgAttribute = arr[0].toString();
							orgID = sourceDataBean.getMbo().getString(orgAttribute);
						}
					}
				}
				sourceDataBean = sourceDataBeanOld;
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			sourceDataBean = sourceDataBeanOld;
		}
	}

	/**
	 * Resets and rebuilds through initialize, which keeps the existing source bean; firstTime is
	 * cleared first, so the rebuild does not rerun the component query. Errors are only printed.
	 */
	public synchronized void structureChangedEvent(DataBean speaker)
	{
		try {
			this.reset();
			firstTime = false;
			initialize();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (MXException e) {
			e.printStackTrace();
		}
		return;
	}

    /**
     * No bounds check; setsegment and setsegmentvalue compare against segmentCount themselves.
     */
    public void setCurrentSegment(int i) {
        this.currentSegment = i;
    }
}
