// Stands in for the asset server's record: one MboValue per attribute and the life-cycle hooks.
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import psdi.security.Profile;
import psdi.security.ProfileRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class Mbo implements MboRemote, MboConstants
{
	private MboSet mboSet;
	private Map<String, MboValue> values = new LinkedHashMap<>();
	private Map<String, MboSetRemote> relatedSets = new HashMap<>();
	private long flags;
	private boolean newMbo;
	private boolean deleted;
	private boolean modified;
	private boolean selected;
	private boolean locked;

	public Mbo(MboSet ms) throws RemoteException
	{
		mboSet = ms;
		for (MboValueInfo mvi : ms.getMboSetInfo().getAttributes())
			values.put(mvi.getName(), new MboValue(this, mvi));
	}

	// Creates the field classes named in maxattribute and calls their init().
	void initFields() throws MXException, RemoteException
	{
		for (MboValue mv : values.values())
		{
			String className = mv.getMboValueInfo().getClassName();
			if (className == null)
				continue;
			try
			{
				mv.addField((MboValueAdapter) Class.forName(className).getConstructor(MboValue.class).newInstance(mv));
			}
			catch (ReflectiveOperationException e)
			{
				throw new MXSystemException("system", "fieldclass", new Object[] { className }, e);
			}
		}
		for (MboValue mv : values.values())
			for (MboValueAdapter f : mv.getFields())
				f.init();
	}

	// Sets the defaults of a new record and calls the fields' initValue().
	void initNew() throws MXException, RemoteException
	{
		newMbo = true;
		for (MboValue mv : values.values())
		{
			if (mv.getMboValueInfo().getDefaultValue() != null)
				mv.load(mv.getMboValueInfo().getDefaultValue());
			for (MboValueAdapter f : mv.getFields())
				f.initValue();
		}
	}

	public void init() throws MXException
	{
	}

	public void add() throws MXException, RemoteException
	{
	}

	public void generateAutoKey() throws MXException, RemoteException
	{
	}

	public void canDelete() throws MXException, RemoteException
	{
	}

	// Checks that every required value is set, then calls appValidate().
	public void validate() throws MXException, RemoteException
	{
		for (MboValue mv : values.values())
		{
			if (mv.isRequired() && mv.isNull())
				throw new MXApplicationException("system", "null", new Object[] { mv.getColumnTitle() });
		}
		appValidate();
	}

	public void appValidate() throws MXException, RemoteException
	{
	}

	protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException, MXException
	{
		return false;
	}

	// Writes this record: an insert, an update or a delete.
	protected void save() throws MXException, RemoteException
	{
		mboSet.write(this);
	}

	public MboValue getMboValue(String attributeName) throws MXException
	{
		MboValue mv = values.get(attributeName.toUpperCase());
		if (mv == null)
			throw new MXSystemException("system", "noattribute", new Object[] { getName(), attributeName });
		return mv;
	}

	Map<String, MboValue> getValues()
	{
		return values;
	}

	Map<String, MboSetRemote> getRelatedSets()
	{
		return relatedSets;
	}

	public String getName()
	{
		return mboSet.getName();
	}

	public MboSetInfo getMboSetInfo()
	{
		return mboSet.getMboSetInfo();
	}

	public MboServerInterface getMboServer()
	{
		return mboSet.getMboServer();
	}

	public Translate getTranslator() throws RemoteException
	{
		return MXServer.getMXServer().getTranslator();
	}

	public UserInfo getUserInfo()
	{
		return mboSet.getUserInfo();
	}

	public ProfileRemote getProfile()
	{
		return new Profile(getUserInfo());
	}

	public MboRemote getOwner()
	{
		return mboSet.getOwner();
	}

	public MboSetRemote getThisMboSet()
	{
		return mboSet;
	}

	public String getString(String attributeName) throws MXException
	{
		return getMboValue(attributeName).getString();
	}

	public int getInt(String attributeName) throws MXException
	{
		return getMboValue(attributeName).getInt();
	}

	public long getLong(String attributeName) throws MXException
	{
		return getMboValue(attributeName).getLong();
	}

	public float getFloat(String attributeName) throws MXException
	{
		return getMboValue(attributeName).getFloat();
	}

	public double getDouble(String attributeName) throws MXException
	{
		return getMboValue(attributeName).getDouble();
	}

	public boolean getBoolean(String attributeName) throws MXException
	{
		return getMboValue(attributeName).getBoolean();
	}

	public Date getDate(String attributeName) throws MXException
	{
		return getMboValue(attributeName).getDate();
	}

	public boolean isNull(String attributeName) throws MXException
	{
		return getMboValue(attributeName).isNull();
	}

	public void setValue(String attributeName, String value) throws MXException, RemoteException
	{
		getMboValue(attributeName).set(value, 0L);
	}

	public void setValue(String attributeName, String value, long accessModifier) throws MXException, RemoteException
	{
		getMboValue(attributeName).set(value, accessModifier);
	}

	public void setValue(String attributeName, long value) throws MXException, RemoteException
	{
		getMboValue(attributeName).set(value, 0L);
	}

	public void setValue(String attributeName, long value, long accessModifier) throws MXException, RemoteException
	{
		getMboValue(attributeName).set(value, accessModifier);
	}

	public void setValue(String attributeName, double value) throws MXException, RemoteException
	{
		getMboValue(attributeName).set(value, 0L);
	}

	public void setValue(String attributeName, double value, long accessModifier) throws MXException, RemoteException
	{
		getMboValue(attributeName).set(value, accessModifier);
	}

	public void setValue(String attributeName, boolean value) throws MXException, RemoteException
	{
		getMboValue(attributeName).set(value, 0L);
	}

	public void setValue(String attributeName, boolean value, long accessModifier) throws MXException, RemoteException
	{
		getMboValue(attributeName).set(value, accessModifier);
	}

	public void setValue(String attributeName, Date value) throws MXException, RemoteException
	{
		getMboValue(attributeName).set(value, 0L);
	}

	public void setValue(String attributeName, Date value, long accessModifier) throws MXException, RemoteException
	{
		getMboValue(attributeName).set(value, accessModifier);
	}

	public void setValueNull(String attributeName) throws MXException, RemoteException
	{
		getMboValue(attributeName).set(null, 0L);
	}

	public void setValueNull(String attributeName, long accessModifier) throws MXException, RemoteException
	{
		getMboValue(attributeName).set(null, accessModifier);
	}

	public void setFlag(long flag, boolean state)
	{
		flags = state ? (flags | flag) : (flags & ~flag);
	}

	public boolean isFlagSet(long flag)
	{
		return (flags & flag) != 0;
	}

	public void setFieldFlag(String attributeName, long flag, boolean state) throws MXException
	{
		getMboValue(attributeName).setFlag(flag, state);
	}

	public void setFieldFlag(String[] attributeNames, long flag, boolean state) throws MXException
	{
		for (String attributeName : attributeNames)
			setFieldFlag(attributeName, flag, state);
	}

	// Opens the set of a relationship in maxrelationship, bound from this record.
	public MboSetRemote getMboSet(String relationshipName) throws MXException, RemoteException
	{
		String[] rel = MXServer.getMXServer().getRelationship(getName(), relationshipName);
		if (rel == null)
			throw new MXSystemException("system", "norelationship", new Object[] { relationshipName, getName() });
		return getMboSet(relationshipName, rel[0], rel[1]);
	}

	// Opens (once per name) a set of the object whose where clause is bound from this record.
	public MboSetRemote getMboSet(String name, String objectName, String where) throws MXException, RemoteException
	{
		String key = name.toUpperCase();
		MboSet set = (MboSet) relatedSets.get(key);
		if (set == null)
		{
			set = (MboSet) getMboServer().getMboSet(objectName, getUserInfo());
			set.setOwner(this);
			relatedSets.put(key, set);
		}
		set.setOwnerWhere(where);
		set.setRelationship(where == null ? "" : new SqlFormat(this, where).format());
		return set;
	}

	public MboSetRemote getList(String attributeName) throws MXException, RemoteException
	{
		return getMboValue(attributeName).getList();
	}

	public boolean isBasedOn(String objectName)
	{
		return getName().equalsIgnoreCase(objectName);
	}

	// No record of the stand-in is a zombie: each belongs to a set of its object.
	public boolean isZombie()
	{
		return false;
	}

	// The site of this record when the variable is set per site, else its organization.
	public String getOrgSiteForMaxvar(String varName) throws MXException, RemoteException
	{
		String perSite = MXServer.getMXServer().queryString("select siteid from maxvars where upper(varname) = ? and siteid is not null", varName.toUpperCase());
		if (perSite != null && values.containsKey("SITEID") && !isNull("SITEID"))
			return getString("SITEID");
		return values.containsKey("ORGID") ? getString("ORGID") : "";
	}

	// The records that a dotted path of relationships reaches from this record.
	public Vector<MboRemote> getMboDataSet(String path) throws MXException, RemoteException
	{
		Vector<MboRemote> reached = new Vector<>();
		reached.add(this);
		for (String rel : path.split("\\."))
		{
			Vector<MboRemote> next = new Vector<>();
			for (MboRemote m : reached)
			{
				MboSetRemote s = m.getMboSet(rel);
				for (int i = 0; s.getMbo(i) != null; i++)
					next.add(s.getMbo(i));
			}
			reached = next;
		}
		return reached;
	}

	// The object and unique id under which a communication about this record is logged.
	public Object[] getCommLogOwnerNameAndUniqueId() throws MXException, RemoteException
	{
		return new Object[] { getName(), getUniqueIDValue() };
	}

	public MXLogger getMboLogger()
	{
		return MXLoggerFactory.getLogger("maximo.application." + getName());
	}

	public MXTransaction getMXTransaction() throws RemoteException
	{
		return mboSet.getMXTransaction();
	}

	public String getUniqueIDName() throws MXException
	{
		return mboSet.getMboSetInfo().getUniqueIDName();
	}

	public long getUniqueIDValue() throws MXException
	{
		return getLong(getUniqueIDName());
	}

	public boolean toBeAdded()
	{
		return newMbo;
	}

	public boolean toBeDeleted()
	{
		return deleted;
	}

	public boolean toBeSaved()
	{
		return newMbo || modified;
	}

	public void setModified(boolean modified)
	{
		this.modified = modified;
	}

	void saved()
	{
		newMbo = false;
		modified = false;
	}

	public void delete() throws MXException, RemoteException
	{
		delete(0L);
	}

	// Calls canDelete(), checks the record's no-delete flag unless told not to, and marks the
	// record to be deleted at save.
	public void delete(long accessModifier) throws MXException, RemoteException
	{
		canDelete();
		if ((accessModifier & NOACCESSCHECK) == 0 && isFlagSet(NODELETE))
			throw new MXAccessException("access", "notdeletable", new Object[] { getName() });
		deleted = true;
	}

	public MboRemote copy() throws MXException, RemoteException
	{
		return copy(mboSet);
	}

	// Adds a record to the target and copies each value but the unique id and the skipped fields.
	public MboRemote copy(MboSetRemote target) throws MXException, RemoteException
	{
		return copy(target, 0L);
	}

	public MboRemote copy(MboSetRemote target, long mboAddFlags) throws MXException, RemoteException
	{
		// mboAddFlags is ignored here. The real copy passes these flags on to the target's add().
		Mbo copy = (Mbo) target.add();
		for (MboValue mv : values.values())
		{
			MboValueInfo mvi = mv.getMboValueInfo();
			if (mvi.getName().equals(getUniqueIDName()) || skipCopyField(mvi) || !copy.values.containsKey(mvi.getName()))
				continue;
			copy.getMboValue(mvi.getName()).load(mv.getObject());
		}
		copy.mboSet.takeOwnerKeys(copy);
		return copy;
	}

	public MboRemote duplicate() throws MXException, RemoteException
	{
		return copy();
	}

	public void select()
	{
		selected = true;
	}

	public void unselect()
	{
		selected = false;
	}

	public boolean isNew()
	{
		return toBeAdded();
	}

	public MboValueInfo getMboValueInfoStatic(String attributeName)
	{
		return getMboSetInfo().getAttribute(attributeName);
	}

	public MboSetInfo getMboSetInfo(String objectName) throws MXException, RemoteException
	{
		return MXServer.getMXServer().getMboSetInfo(objectName);
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void undelete() throws MXException, RemoteException
	{
		deleted = false;
	}

	public MboValueData[] getMboValueData(String[] attributeNames) throws MXException, RemoteException
	{
		MboValueData[] data = new MboValueData[attributeNames.length];
		for (int i = 0; i < attributeNames.length; i++)
			data[i] = new MboValueData(getMboValue(attributeNames[i]));
		return data;
	}

	public boolean isMboLockedByMe()
	{
		return locked;
	}

	/**
	 * This only sets the flag that isMboLockedByMe() reads, and refresh is ignored. The real
	 * record takes a database lock on its row.
	 */
	public void lock(boolean refresh) throws MXException, RemoteException
	{
		locked = true;
	}
}
