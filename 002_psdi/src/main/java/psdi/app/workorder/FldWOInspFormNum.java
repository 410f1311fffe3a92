/*
 * Checks an inspection form number against INSPECTIONFORM records of the same org, offers only
 * forms whose status is ACTIVE, and locks the field once it holds a value.
 */
package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class FldWOInspFormNum extends MAXTableDomain
{
  public FldWOInspFormNum(MboValue mbv) throws MXException
  {
    super(mbv);
    String thisAttr = this.getMboValue().getAttributeName();
    this.setRelationship("INSPECTIONFORM","orgid=:orgid and inspformnum = :" +thisAttr);
    String statusList[] = {"ACTIVE"};
    // ACTIVE is the internal value; the criteria need its external values from the
    // INSPECTFORMSTATUS domain.
    String validStatus = this.getTranslator().toExternalList("INSPECTFORMSTATUS",statusList);
    this.setListCriteria(" status in ("+validStatus +")");
    String[] map = {"inspformnum"};
    this.setLookupKeyMapInOrder(map,map);
  }
  /**
   * On load, a form number that is already set becomes read-only and an empty one stays editable.
   */
  public void initValue()throws MXException,RemoteException {
  	MboRemote mboRemote = this.getMboValue().getMbo();
  	if(!mboRemote.isNull("inspformnum")) {
  		mboRemote.setFieldFlag("inspformnum",MboConstants.READONLY,true);
  	} else {
  		mboRemote.setFieldFlag("inspformnum",MboConstants.READONLY,false);
  	}
  }
}
