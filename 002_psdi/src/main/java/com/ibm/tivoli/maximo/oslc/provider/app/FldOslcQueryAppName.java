/*
 * Supplies the lookup and validation for an application-name field, drawing from MAXAPPS rows
 * whose apptype is neither OS nor WC, ordered by app and mapping the chosen app back into the
 * field. When the record's owner is a MAXINTOBJECT, validate checks the entered value against that
 * filtered set and clears clausename. In that case getList builds its own list, which also leaves
 * out the integration object's authapp. For other owners getList falls back to the inherited
 * domain list.
 */
package com.ibm.tivoli.maximo.oslc.provider.app;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class FldOslcQueryAppName extends MAXTableDomain {

	public FldOslcQueryAppName(MboValue mbv) throws MXException {
		super(mbv);
		setRelationship("MAXAPPS", "apptype not in ('OS', 'WC')");
		setListOrderBy("app asc");
		setLookupKeyMapInOrder(new String[]{ "app" }, new String[]{ "app" });
	}
	
	@Override
	public void validate() throws MXException, RemoteException {
	    MboValue mbov = getMboValue();
        MboRemote owner = mbov.getMbo();
        MboRemote parent =  owner.getOwner();
        // For any other owner the method returns without checking the value.
        if (parent!= null && parent.getName().equals("MAXINTOBJECT")){
            //校验应用存在且类型不为 OS、WC
            if (!mbov.isNull()){
                MboServerInterface server = getMboValue().getMbo().getMboServer();
                MboSetRemote maxAppsSet = server.getMboSet("MAXAPPS", owner.getUserInfo());
                SqlFormat sqlFormat = new SqlFormat(owner.getUserInfo(), "app = :1 and apptype not in ('OS', 'WC')");	
                sqlFormat.setObject(1, "MAXAPPS", "APP", mbov.getString());
                maxAppsSet.setWhere(sqlFormat.format());
                // getMbo(0) yields null when no row matches both the app name and the type filter,
                // which raises appnotfound; the set is closed before that check.
                MboRemote app = maxAppsSet.getMbo(0);
                maxAppsSet.close();
                if (app == null) {
                    throw new MXApplicationException("appsetup", "appnotfound", new Object[]{mbov.getString()});
                }
            }
            //清除过滤条件
            owner.setValueNull("clausename", 11L);
            return;
        }
	}

    
    //查询可选应用，排除 OS、WC 类型及对象结构自身的授权应用
    @Override
	public MboSetRemote getList() throws MXException, RemoteException {
        MboValue mbov = getMboValue();
        MboRemote owner = mbov.getMbo();
        MboRemote parent =  owner.getOwner();
        if (parent!= null && parent.getName().equals("MAXINTOBJECT")){
            MboServerInterface server = getMboValue().getMbo().getMboServer();
            MboSetRemote maxAppsSet = server.getMboSet("MAXAPPS", getMboValue().getMbo().getUserInfo());
            maxAppsSet.setOrderBy("app asc");
            // With authapp set, the subquery finds it by the parent's intobjectname and excludes
            // it from the list, so a parent whose authapp is X never offers X.
            if (parent.isNull("authapp")){
                maxAppsSet.setWhere("apptype not in ('OS', 'WC')");
            }
            else{
                SqlFormat sqlFormat = new SqlFormat(getMboValue().getMbo().getUserInfo(),
                        "app != (select authapp from maxintobject where intobjectname = :1) "+
                        "and apptype not in ('OS', 'WC')");
                sqlFormat.setObject(1, "MAXINTOBJECT", "INTOBJECTNAME",
                        getMboValue().getMbo().getOwner().getString("intobjectname"));
                maxAppsSet.setWhere(sqlFormat.format());
            }
            return maxAppsSet;
        }
        //其他情况，使用默认列表
        return  super.getList();
    }
	
	
}
