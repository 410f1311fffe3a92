/*
 * Business object for one instance of a KPI template, holding one value row per template variable.
 * When it is added under a KPITEMPLATE owner, it takes the owner's template number and
 * description, locks the owner's variable names, and creates a value row for each variable not
 * marked for deletion. Delete, undelete and copy carry those value rows along. validateTemplate
 * has the owner check its query, then the KPI service builds a query from the owner's QUERY text
 * and resolves each variable through getVariableData against this object's value rows.
 */
package psdi.app.kpi;

import com.ibm.tivoli.maximo.util.mbo.IterableMboSet;

import java.rmi.RemoteException;
import java.util.HashSet;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

public class KPITemplateMain extends psdi.mbo.Mbo implements MboRemote,KPIVariableResolver {
	public static final String MBO_KPITEMPLATEMAIN = "KPITEMPLATEMAIN";
	public static final String CAUTIONMAX = "CAUTIONMAX";
	public static final String CAUTIONMIN = "CAUTIONMIN";
	public static final String ISACTIVE = "ISACTIVE";
	public static final String ISPUBLIC = "ISPUBLIC";
	public static final String KPITEMPLATEMAINID = "KPITEMPLATEMAINID";
	public static final String KPITEMPLATEMAINNUM = "KPITEMPLATEMAINNUM";
	public static final String KPITEMPLATENUM = "KPITEMPLATENUM";
	public static final String TARGET = "TARGET";
	public static final String RELATIONSHIP_VALUES="KPITEMPLATEVARVALUES";
	/**
	 * KPITemplateMain Constructor
	 */
	public KPITemplateMain(psdi.mbo.MboSet ms)
		throws psdi.util.MXException, java.rmi.RemoteException {
		super(ms);
	}

	public void init() throws MXException{
		super.init();
		// Both number fields are made read-only on every initialisation. The description is copied
		// from a KPITEMPLATE owner only when it is empty, so a value already set is kept. Any
		// failure in this step is printed and swallowed, so init still completes.
		setFieldFlag(KPITEMPLATENUM, MboConstants.READONLY, true);
		setFieldFlag(KPITEMPLATEMAINNUM, MboConstants.READONLY, true);
		try{
			Mbo owner = (Mbo)getOwner();
			if(owner != null && owner.getName().equals("KPITEMPLATE")){
				if(isNull("description")){
					setValue("description",owner.getString("description"));
				}
			}
		}catch (Throwable t){
			t.printStackTrace();
		}
	}
	
	/* (non-Javadoc)
	 * @see psdi.mbo.Mbo#add()
	 */
	@Override
	public void add() throws MXException, RemoteException {
		super.add();
		// The ID and the auto-key are generated before their fields are locked, since READONLY would
		// otherwise reject the assignment.
		getMboValue(KPITEMPLATEMAINID).generateUniqueID();
		setFieldFlag(KPITEMPLATEMAINID, MboConstants.READONLY, true);
		getMboValue(KPITEMPLATEMAINNUM).autoKey();
		setFieldFlag(KPITEMPLATEMAINNUM, MboConstants.READONLY, true);
		Mbo owner = (Mbo)getOwner();
		if(owner != null && owner.getName().equals("KPITEMPLATE")){
			// The template number is copied from the owner before its field is locked, for the
			// same reason as the ID above.
			setValue(KPITEMPLATENUM,owner.getString(KPITEMPLATENUM),11L);
			setFieldFlag(KPITEMPLATENUM, MboConstants.READONLY, true);
			MboSetRemote vars = owner.getMboSet("KPITEMPLATEVARS");
			MboSetRemote values = getMboSet(RELATIONSHIP_VALUES);
			
			// One value row is added for each live variable of the owner. For example, an owner
			// with variables A and B and a deleted C yields two rows, named A and B. Each source
			// VARNAME is locked once it has been used.
			for(MboRemote var:new IterableMboSet(vars)){
				if(!var.toBeDeleted()){
					var.setFieldFlag("VARNAME", MboConstants.READONLY, true);
					MboRemote newValue = values.add();
					newValue.setValue("VARNAME",var.getString("VARNAME"),11L);
				}
			}
			if(isNull("description")){
				setValue("description",owner.getString("description"));
			}
		}
	}

	@Override
	public void delete(long accessModifier) throws MXException,RemoteException {
		super.delete(accessModifier);
		// The child value rows are marked for deletion together with this object, and undelete
		// restores them the same way.
		getMboSet(RELATIONSHIP_VALUES).deleteAll();
	}

	@Override
	public void undelete() throws MXException, RemoteException {
		super.undelete();
		getMboSet(RELATIONSHIP_VALUES).undeleteAll();
	}
	
	/**
	 * The order matters: the owner's query is checked first, then the variables are substituted
	 * through the KPI service. The resulting query text goes through validateSQL, which returns it
	 * as given.
	 */
	public String validateTemplate() throws RemoteException,MXException{
		validateQuery();
		return validateSQL(validateVariables());
	}

	String validateSQL(String sql) throws psdi.util.MXApplicationException,java.rmi.RemoteException {
		return sql;
	}
	String validateVariables() throws RemoteException,MXException {
		// The owner is cast to KPITemplate, so any other owner type fails here. This object is
		// passed as the resolver, so the service reads each variable's value from this instance's
		// rows.
		KPITemplate template = (KPITemplate)getOwner();
		KPIService service = (KPIService)MXServer.getMXServer().lookup("KPI",getUserInfo());
		return service.createKPIQueryFromVariables(template.getString("QUERY"),this);
	}
	void validateQuery() throws RemoteException,MXException {
		KPITemplate template = (KPITemplate)getOwner();
		template.validateQuery();
	}

	/**
	 * VARNAME is matched case-insensitively and the first match is returned, cast to VariableData.
	 * The method returns null when no row has that name.
	 */
	public KPIVariableResolver.VariableData getVariableData(String variable) throws MXException,RemoteException {
		for(MboRemote mr:new IterableMboSet(getMboSet(RELATIONSHIP_VALUES))){
			if(variable.equalsIgnoreCase(mr.getString("VARNAME"))){
				return (KPIVariableResolver.VariableData)mr;
			}
		}
		return null;
	}
	
	/**
	 * These fields are left out of copies, so the new object keeps the ID, key and template number
	 * it receives when added instead of the source's.
	 */
	private static HashSet<String> skipFieldCopy = new HashSet<String>();
	static
	{
		skipFieldCopy.add(KPITEMPLATEMAINID);
		skipFieldCopy.add(KPITEMPLATEMAINNUM);
		skipFieldCopy.add(KPITEMPLATENUM);
	}
	@Override
	protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException, MXException{
		return skipFieldCopy.contains(mvi.getName());
	}
	@Override
	public MboRemote duplicate() throws MXException, RemoteException{
		// Duplication goes through copy, so duplicated objects also get their variable values
		// carried over.
		return copy();
	}
	@Override
	public MboRemote copy(MboSetRemote mboset, long mboAddFlags) throws MXException,RemoteException {
		// The new object's value rows carry names only. Each one is filled with the VARVALUE of
		// the same-named row in this object, or with null if no row matches.
		MboRemote newItem = super.copy(mboset,mboAddFlags);
		MboSetRemote curValues = getMboSet(RELATIONSHIP_VALUES);
		MboSetRemote newValues = newItem.getMboSet(RELATIONSHIP_VALUES);
		for(MboRemote newValue:new IterableMboSet(newValues)){
			newValue.setValue("VARVALUE", findValueForVariable(curValues,newValue.getString("VARNAME")));
		}
		return newItem;
	}
	/**
	 * Unlike getVariableData, this match is case-sensitive, and the first matching row wins.
	 */
	public String findValueForVariable(MboSetRemote mboset,String varname) throws RemoteException, MXException{
		for(MboRemote mr:new IterableMboSet(mboset)){
			if(varname.equals(mr.getString("VARNAME"))){
				return mr.getString("VARVALUE");
			}
		}
		return null;
	}
	
}
