package psdi.app.assetcatalog;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class AssetAttribute extends Mbo implements AssetAttributeRemote
{

    public AssetAttribute(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    public void add() throws MXException, RemoteException
    {
		MboRemote owner = this.getOwner();
		if (owner!=null){
			if (owner.getName().equals("CLASSSPEC")){ // if added from classspec, inherit classspec's attribute values
				if (owner.isNull("assetattrid")){
					Object params[] = {"ASSETATTRID"};
					throw new MXApplicationException("assetcatalog", "canNotAddforNullRequiredFld", params);
				}
				// Datatype is required only once the owning CLASSSPEC row is already stored; a
				// CLASSSPEC row still being added may have it blank.
				if (!owner.toBeAdded() && owner.isNull("datatype")) 
				{
					Object params[] = {"DATATYPE"};
					throw new MXApplicationException("assetcatalog", "canNotAddforNullRequiredFld", params);
				}
				// Copies the class spec's identity, unit, domain, prefix and org/site onto the new
				// attribute so the two agree.
				setValue("assetattrid", owner.getString("assetattrid"), 11L);
				setValue("datatype", owner.getString("datatype"), 11L);
				setValue("measureunitid", owner.getString("measureunitid"), 11L);
				setValue("domainid", owner.getString("domainid"), 11L);
				setValue("ATTRDESCPREFIX", owner.getString("ATTRDESCPREFIX"), 11L);
				setValue("orgid", owner.getString("orgid"), 11L);
				setValue("siteid", owner.getString("siteid"), 11L);
			}
		}
    }

    /**
	* getInternalDataType - added this method to get the internal dataType value of the Asset Attribute
	*  This method retrives the synonym value in the domain "DATATYPE" of the AssetAttribute
	*  and converts this value to it's maxvalue in the DATATYPE domain
	*/
    public String getInternalDataType() throws MXException, RemoteException
    {
		   String dataTypeExt = getString("datatype");
		   //convert the synonym value to internal value
		   return getTranslator().toInternalString("DATATYPE", dataTypeExt, this);
	}

    /**
     * canDelete
     */
    public void canDelete() throws MXException, RemoteException
    {
        MboSetRemote mboSet = null;
        //specification
        mboSet = getMboSet("$_classSpec"+getLong("assetattributeid"),"CLASSSPEC","assetattributeid=:assetattributeid");
        // Any CLASSSPEC row that refers to this attribute blocks deletion.
        if (!mboSet.isEmpty()) throw new MXApplicationException("assetcatalog","assetattributenodelete");

        mboSet = getMboSet("ASSETSPEC");
        // Asset and location specs are counted only within this attribute's org and site, through
        // the narrowed where clause built by getNewOrgSiteSql.
        String sql = getNewOrgSiteSql(mboSet);
        mboSet = getMboSet("$_assetspec"+getLong("assetattributeid"),"ASSETSPEC", sql);
        if (!mboSet.isEmpty()) throw new MXApplicationException("assetcatalog","assetattributenodelete");

        mboSet = getMboSet("ITEMSPEC");
        if (!mboSet.isEmpty()) throw new MXApplicationException("assetcatalog","assetattributenodelete");

        mboSet = getMboSet("LOCATIONSPEC");
        sql = getNewOrgSiteSql(mboSet);
        mboSet = getMboSet("$_locationspec"+getLong("assetattributeid"),"LOCATIONSPEC", sql);
        if (!mboSet.isEmpty()) throw new MXApplicationException("assetcatalog","assetattributenodelete");

        mboSet.reset();
    }

    /**
     * delete
     */
    public void delete(long accessModifier) throws MXException, RemoteException
    {
        super.delete(accessModifier);

        //specification
        MboSetRemote classSpecSet = getMboSet("$_classSpec"+getLong("assetattributeid"),"CLASSSPEC","assetattributeid=:assetattributeid");
        // Deletes dependent spec rows without access checks, using the same org/site narrowing
        // that canDelete applies.
        classSpecSet.deleteAll(MboConstants.NOACCESSCHECK);

        getMboSet("ITEMSPEC").deleteAll(MboConstants.NOACCESSCHECK);


        MboSetRemote assetSpecSet = getMboSet("ASSETSPEC");
        String sql = getNewOrgSiteSql(assetSpecSet);
        assetSpecSet = getMboSet("$_assetspec"+getLong("assetattributeid"),"ASSETSPEC", sql);
        assetSpecSet.deleteAll(MboConstants.NOACCESSCHECK);


        MboSetRemote locationSpecSet = getMboSet("LOCATIONSPEC");
        sql = getNewOrgSiteSql(locationSpecSet);
        locationSpecSet = getMboSet("$_locationspec"+getLong("assetattributeid"),"LOCATIONSPEC", sql);
        locationSpecSet.deleteAll(MboConstants.NOACCESSCHECK);
    }

	public void init() throws MXException
	{
		super.init();
		
		MboRemote owner = getOwner();
		// Only for new attributes created under a class spec, description gets its READONLY flag
		// cleared.
		if (owner!=null && owner instanceof ClassSpecRemote && toBeAdded()) { 
			setFieldFlag("description",MboConstants.READONLY,false);
		}
	}


    public void appValidate() throws MXException, RemoteException
    {
        Enumeration e;

		super.appValidate();
        if (toBeAdded()) {
			MboSetRemote sameAttrSet = getMboSet("$_theSameAttributeExisting", "ASSETATTRIBUTE", "assetattrid=:assetattrid");
			// Sets flag 39 on the lookup set, then resets it so the count is fetched again with
			// that flag in place.
			sameAttrSet.setFlag(39L, true);
			sameAttrSet.reset();
			int count = sameAttrSet.count();
			
			for (int i =0; i < count; i++) {
				MboRemote mbo = sameAttrSet.getMbo(i);
				// A null row ends the scan early.
				if (mbo!=null) {
					if (mbo!=this && !mbo.toBeDeleted()){
						validateNewAttribute(mbo);
					}
				}
				else {
					break;
				}
			}
	
			// this is needed to handle the case of multiple mboAdd() being called on ASSETATTRIBUTE.
			//   it is the case that the mboadded ASSETATTRIBUTE will not show up in the mbovec of "$_theSameAttributeExisting" in
			//   last block of code as it has not yet been persisted to the DB.
			// In order to continue this unit of work, we have to check mboAdded AssetAttribute against the Newly Addded ASSETATTRIBUTEs
			//   which are found in the newAttributeVec
			
			
			AssetAttributeSet attrSet = (AssetAttributeSet) this.getThisMboSet();
			Vector newAttrVec = attrSet.getNewAttributeVector(); 
			
			if (newAttrVec==null){
				newAttrVec = new Vector();
			}
			e = newAttrVec.elements();
            while (e.hasMoreElements())
            {
				MboRemote newAttr = (MboRemote)e.nextElement();
				if (newAttr==null) break;
				if (newAttr!=this && !newAttr.toBeDeleted() && newAttr.toBeAdded()){
					validateNewAttribute(newAttr);											
				}
            }
			// Registers this attribute so that later additions in the same unit of work are
			// checked against it; when the set returned no vector, the new one is local and the
			// registration is lost.
			newAttrVec.addElement(this);			
		}
	}

	// attribute must not dup at system level or at same site
    public void validateNewAttribute(MboRemote mbo) throws MXException, RemoteException
    {
		// Scope rules for the same assetattrid: a system-level copy blocks everything; an
		// org-level copy blocks a system-level or same-org site-level new one; a site-level copy
		// blocks a system-level or same-org org-level new one.
		if (mbo.getString("assetattrid").equals(this.getString("assetattrid"))) {
			// duplicate, only one record at system level
			if (mbo.isNull("orgid")) {
				Object[] param =
				{
					this.getString("assetattrid"),
					""
				};
				throw new MXApplicationException("jobplan", "JPExistsAtSystemLevel", param);	

			} else if (!mbo.isNull("orgid") && mbo.isNull("siteid")){ // existing one at org level
				if (isNull("orgid")){
					Object[] param =
					{
						this.getString("assetattrid"),
						""
					};
					throw new MXApplicationException("jobplan", "JPmustbeSiteOrgLevel", param);									
				} else if (this.getString("orgid").equalsIgnoreCase(mbo.getString("orgid"))) {

					if (!isNull("siteid")){
						Object[] param =
						{
							this.getString("assetattrid"),
							"",
							this.getString("orgid"),
							""
						};
						throw new MXApplicationException("jobplan", "JPExistsAtOrgLevel", param);										
					}
				}
							
			}  
			else if (!mbo.isNull("orgid") && !mbo.isNull("siteid")){// existing one at site level
				if (isNull("orgid")){
					Object[] param =
					{
						this.getString("assetattrid"),
						""
					};
					throw new MXApplicationException("jobplan", "JPmustbeSiteOrgLevel", param);									
				} else if (this.getString("orgid").equalsIgnoreCase(mbo.getString("orgid"))){
					if (isNull("siteid")){
						Object[] param =
						{
							this.getString("assetattrid"),
							"",
							this.getString("orgid"),
							""
						};
						throw new MXApplicationException("jobplan", "JPExistsAtSiteLevel", param);										
					}
				}
				
			}

			// A final check rejects an exact org and site match, for example ORG1/SITE1 against
			// ORG1/SITE1, as a duplicate key.
			if (mbo.getString("orgid").equals(this.getString("orgid")) &&
				mbo.getString("siteid").equals(this.getString("siteid"))){ // no dup at same site level
				Object[] param =
				{
					this.getString("assetattrid")
				};
				throw new MXApplicationException("system", "duplicatekey", param);									
			}
		}
	}

    /**
     * getNewOrgSiteSql
     * @param specSet
     * @return the complete where clause of specSet, restricted to this attribute's org and site
     */
    public String getNewOrgSiteSql(MboSetRemote specSet) throws MXException, RemoteException
    {
        String sql = "";
        String orgSiteSql = "";
        // Builds " orgid=:orgid and siteid=:siteid"; a siteid without an orgid yields a clause
        // that starts with "and".
        if (!isNull("orgid"))
            orgSiteSql = " orgid=:orgid";
        if (!isNull("siteid")){
            orgSiteSql += " and siteid=:siteid";
        }
        sql = specSet.getCompleteWhere();
        // The complete where clause is returned unchanged when it is empty or when the attribute
        // has no org.
        if (!orgSiteSql.equals("") && sql!=null && !sql.equals("")) {
            sql += " and "+orgSiteSql;
        }
        return sql;
    }
}
