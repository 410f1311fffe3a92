// Stands in for the asset server's set of records, read and written through JDBC.
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import psdi.security.Profile;
import psdi.security.ProfileRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.CombineWhereClauses;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class MboSet implements MboSetRemote, MboConstants
{
	private MboServerInterface server;
	private MboSetInfo info;
	private UserInfo userInfo;
	private MboRemote owner;
	private String relationshipWhere = "";
	private String ownerWhere;
	private static final Pattern OWNER_KEY = Pattern.compile("(\\w+)\\s*=\\s*:(\\w+)");
	private String where = "";
	private String orderBy;
	private Map<String, String> qbe = new LinkedHashMap<>();
	private boolean qbeExactMatch;
	private boolean qbeCaseSensitive;
	private int current = -1;
	private long flags;
	private String app;
	private MXTransaction txn;
	private List<MXException> warnings = new ArrayList<>();
	protected List<Mbo> mboVec;

	public MboSet(MboServerInterface ms) throws RemoteException
	{
		server = ms;
	}

	// Creates the set of an object: the class that maxobject names when it is a set, else a plain
	// set that creates that record class.
	public static MboSet create(MboServerInterface ms, MboSetInfo info, UserInfo ui) throws MXException, RemoteException
	{
		MboSet set;
		try
		{
			Class<?> c = info.getClassName() == null ? null : Class.forName(info.getClassName());
			if (c != null && MboSet.class.isAssignableFrom(c))
				set = (MboSet) c.getConstructor(MboServerInterface.class).newInstance(ms);
			else
				set = info.isPersistent() ? new MboSet(ms) : new NonPersistentMboSet(ms);
		}
		catch (ReflectiveOperationException e)
		{
			throw new MXSystemException("system", "setclass", new Object[] { info.getClassName() }, e);
		}
		set.info = info;
		set.userInfo = ui;
		set.init();
		return set;
	}

	public void init() throws MXException, RemoteException
	{
	}

	// Creates the record: the record class that maxobject names, else a plain Mbo.
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		String className = info.getMboClassName() != null ? info.getMboClassName() : info.getClassName();
		try
		{
			Class<?> c = className == null ? null : Class.forName(className);
			if (c != null && Mbo.class.isAssignableFrom(c))
				return (Mbo) c.getConstructor(MboSet.class).newInstance(ms);
		}
		catch (ReflectiveOperationException e)
		{
			throw new MXSystemException("system", "mboclass", new Object[] { className }, e);
		}
		return new Mbo(ms);
	}

	public String getName()
	{
		return info.getName();
	}

	public MboSetInfo getMboSetInfo()
	{
		return info;
	}

	public MboServerInterface getMboServer()
	{
		return server;
	}

	public UserInfo getUserInfo()
	{
		return userInfo;
	}

	public ProfileRemote getProfile()
	{
		return new Profile(userInfo);
	}

	public void setValue(String attributeName, String value) throws MXException, RemoteException
	{
		getMbo().setValue(attributeName, value);
	}

	public void setValue(String attributeName, double value, long accessModifier) throws MXException, RemoteException
	{
		getMbo().setValue(attributeName, value, accessModifier);
	}

	public MboRemote getOwner()
	{
		return owner;
	}

	public void setOwner(MboRemote owner)
	{
		this.owner = owner;
	}

	public String getApp()
	{
		return app;
	}

	public void setApp(String app)
	{
		this.app = app;
	}

	public void addWarning(MXException warning)
	{
		warnings.add(warning);
	}

	public MXException[] getWarnings()
	{
		return warnings.toArray(new MXException[0]);
	}

	public void setFlag(long flag, boolean state)
	{
		flags = state ? (flags | flag) : (flags & ~flag);
	}

	public boolean isFlagSet(long flag)
	{
		return (flags & flag) != 0;
	}

	// The bound where clause of the relationship that opened this set; a change re-reads the set
	// unless it holds changes.
	void setRelationship(String bound) throws RemoteException
	{
		if (bound.equals(relationshipWhere))
			return;
		relationshipWhere = bound;
		if (mboVec != null && !hasChanges())
			mboVec = null;
	}

	// The relationship's where clause as written: its attr = :ownerattr pairs are the owner's keys.
	void setOwnerWhere(String where)
	{
		ownerWhere = where;
	}

	// Gives a record of this set the owner's keys, so that it belongs to its owner.
	protected void takeOwnerKeys(Mbo m) throws MXException, RemoteException
	{
		if (!(owner instanceof Mbo) || ownerWhere == null)
			return;
		Matcher k = OWNER_KEY.matcher(ownerWhere);
		while (k.find())
			if (m.getValues().containsKey(k.group(1).toUpperCase()) && ((Mbo) owner).getValues().containsKey(k.group(2).toUpperCase()))
				m.getMboValue(k.group(1)).load(((Mbo) owner).getMboValue(k.group(2)).getObject());
	}

	private boolean hasChanges() throws RemoteException
	{
		for (Mbo m : mboVec)
			if (m.toBeSaved() || m.toBeDeleted())
				return true;
		return false;
	}

	public void setWhere(String where)
	{
		this.where = where == null ? "" : where;
	}

	public String getWhere()
	{
		return where;
	}

	public void setOrderBy(String orderBy)
	{
		this.orderBy = orderBy;
	}

	public void setQbe(String attributeName, String value) throws MXException
	{
		if (info.getAttribute(attributeName) == null)
			throw new MXSystemException("system", "noattribute", new Object[] { getName(), attributeName });
		if (value == null || value.length() == 0)
			qbe.remove(attributeName.toUpperCase());
		else
			qbe.put(attributeName.toUpperCase(), value);
	}

	public void setQbeExactMatch(boolean exact)
	{
		qbeExactMatch = exact;
	}

	public void setQbeCaseSensitive(boolean caseSensitive)
	{
		qbeCaseSensitive = caseSensitive;
	}

	public void resetQbe()
	{
		qbe.clear();
	}

	public void reset() throws MXException, RemoteException
	{
		mboVec = null;
		current = -1;
	}

	public void close()
	{
		mboVec = null;
		current = -1;
	}

	public MaxMessage getMaxMessage(String group, String key) throws MXException, RemoteException
	{
		return MaxMessage.read(group, key);
	}

	// The where clause that the select uses: the relationship, setWhere and the QBE.
	public String getCompleteWhere()
	{
		CombineWhereClauses c = new CombineWhereClauses(relationshipWhere);
		c.addWhere(where);
		for (Map.Entry<String, String> e : qbe.entrySet())
		{
			String v = e.getValue();
			String type = info.getAttribute(e.getKey()).getMaxType();
			// Only a leading = is understood here. Any other QBE operator, such as > or !=, stays
			// part of the value. The real set parses those operators.
			if (qbeExactMatch && qbeCaseSensitive)
				c.addWhere(e.getKey() + " = " + SqlFormat.literal(v.startsWith("=") ? v.substring(1) : v, type));
			else if (qbeExactMatch && (type.equals("ALN") || type.equals("UPPER") || type.equals("LOWER")))
				c.addWhere("upper(" + e.getKey() + ") = " + SqlFormat.literal((v.startsWith("=") ? v.substring(1) : v).toUpperCase(), type));
			else if (v.startsWith("="))
				c.addWhere(e.getKey() + " = " + SqlFormat.literal(v.substring(1), type));
			else if (type.equals("ALN") || type.equals("UPPER") || type.equals("LOWER") || type.equals("CLOB"))
				c.addWhere("upper(" + e.getKey() + ") like " + SqlFormat.literal("%" + v.toUpperCase() + "%", "ALN"));
			else
				c.addWhere(e.getKey() + " = " + SqlFormat.literal(v, type));
		}
		return c.getWhereClause();
	}

	/**
	 * Every row the where clause matches is read at the first access, whereas the real set fetches
	 * rows from the database only as far as they are asked for.
	 */
	private List<Mbo> rows() throws MXException, RemoteException
	{
		if (mboVec == null)
		{
			mboVec = new ArrayList<>();
			if (info.isPersistent() && !(this instanceof NonPersistentMboSet))
				select();
		}
		return mboVec;
	}

	private void select() throws MXException, RemoteException
	{
		String w = getCompleteWhere();
		String sql = "select * from " + info.getEntityName() + (w.length() > 0 ? " where " + w : "") + (orderBy != null && orderBy.length() > 0 ? " order by " + orderBy : "");
		try (Statement st = connection().createStatement(); ResultSet rs = st.executeQuery(sql))
		{
			List<Mbo> read = new ArrayList<>();
			while (rs.next())
			{
				Mbo m = getMboInstance(this);
				for (MboValue mv : m.getValues().values())
				{
					if (mv.getMboValueInfo().isPersistent())
					{
						Object v = rs.getObject(mv.getName());
						mv.load(v instanceof Clob ? ((Clob) v).getSubString(1, (int) ((Clob) v).length()) : v);
					}
				}
				read.add(m);
			}
			for (Mbo m : read)
			{
				mboVec.add(m);
				m.initFields();
				for (MboValue mv : m.getValues().values())
					for (MboValueAdapter f : mv.getFields())
						f.initValue();
				m.init();
			}
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", new Object[] { sql, e.getMessage() }, e);
		}
	}

	private Connection connection() throws RemoteException
	{
		return MXServer.getMXServer().getDBConnection();
	}

	public MboRemote getMbo() throws MXException, RemoteException
	{
		return getMbo(current);
	}

	public MboRemote getMbo(int index) throws MXException, RemoteException
	{
		List<Mbo> r = rows();
		return index >= 0 && index < r.size() ? r.get(index) : null;
	}

	public MboRemote getMboForUniqueId(long id) throws MXException, RemoteException
	{
		for (Mbo m : rows())
			if (m.getUniqueIDValue() == id)
				return m;
		return null;
	}

	public MboRemote moveFirst() throws MXException, RemoteException
	{
		current = 0;
		return getMbo(current);
	}

	public MboRemote moveNext() throws MXException, RemoteException
	{
		if (current < rows().size())
			current++;
		return getMbo(current);
	}

	public int getCurrentPosition()
	{
		return current;
	}

	public int count() throws MXException, RemoteException
	{
		return rows().size();
	}

	public boolean isEmpty() throws MXException, RemoteException
	{
		return rows().isEmpty();
	}

	// Adds a new record at the end and makes it current: its unique id, its field classes, the
	// defaults, then its generateAutoKey(), add() and init().
	public MboRemote add() throws MXException, RemoteException
	{
		List<Mbo> r = rows();
		Mbo m = getMboInstance(this);
		String uid = info.getUniqueIDName();
		if (uid != null && info.isPersistent())
		{
			try (Statement st = connection().createStatement(); ResultSet rs = st.executeQuery("select next value for maxseq"))
			{
				rs.next();
				m.getMboValue(uid).load(rs.getLong(1));
			}
			catch (SQLException e)
			{
				throw new MXSystemException("system", "sql", new Object[] { e.getMessage() }, e);
			}
		}
		r.add(m);
		current = r.size() - 1;
		m.initFields();
		m.initNew();
		takeOwnerKeys(m);
		m.generateAutoKey();
		m.add();
		m.init();
		return m;
	}

	public void setValue(String attributeName, String value, long accessModifier) throws MXException, RemoteException
	{
		getMbo().setValue(attributeName, value, accessModifier);
	}

	public void setValue(String attributeName, long value, long accessModifier) throws MXException, RemoteException
	{
		getMbo().setValue(attributeName, value, accessModifier);
	}

	public void setValue(String attributeName, Date value, long accessModifier) throws MXException, RemoteException
	{
		getMbo().setValue(attributeName, value, accessModifier);
	}

	// The highest value of the attribute over the records, 0 when none has one.
	public double max(String attributeName) throws MXException, RemoteException
	{
		Double max = null;
		for (Mbo m : rows())
			if (!m.isNull(attributeName) && (max == null || m.getDouble(attributeName) > max))
				max = m.getDouble(attributeName);
		return max == null ? 0 : max;
	}

	/**
	 * accessModifier is ignored and add() never checks the set's NOADD flag. The real set refuses
	 * to add to a set flagged NOADD unless NOACCESSCHECK is passed.
	 */
	public MboRemote add(long accessModifier) throws MXException, RemoteException
	{
		return add();
	}

	public MboRemote addAtEnd() throws MXException, RemoteException
	{
		return add();
	}

	// The number of records read or added so far.
	public int getSize() throws MXException, RemoteException
	{
		return rows().size();
	}

	// Copies each record not marked for deletion into the target set.
	public void copy(MboSetRemote target) throws MXException, RemoteException
	{
		for (Mbo m : new ArrayList<>(rows()))
			if (!m.toBeDeleted())
				m.copy(target);
	}

	// Takes the record out of this set without deleting it.
	public void remove(MboRemote mbo) throws MXException, RemoteException
	{
		rows().remove(mbo);
	}

	public void cleanup() throws MXException, RemoteException
	{
		close();
	}

	// Drops the records from the set without saving them.
	public void clear() throws MXException, RemoteException
	{
		mboVec = new ArrayList<>();
		current = -1;
	}

	// The columns of the table's primary key.
	public String[] getKeyAttributes() throws MXException, RemoteException
	{
		List<String> keys = new ArrayList<>();
		try (ResultSet rs = connection().getMetaData().getPrimaryKeys(null, null, info.getEntityName()))
		{
			while (rs.next())
				keys.add(rs.getString("COLUMN_NAME").toUpperCase());
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", new Object[] { e.getMessage() }, e);
		}
		return keys.toArray(new String[0]);
	}

	public MXTransaction getMXTransaction()
	{
		if (txn == null)
		{
			txn = new MXTransaction();
			txn.add(this);
		}
		return txn;
	}

	public void setMXTransaction(MXTransaction txn)
	{
		this.txn = txn;
	}

	public void deleteAll() throws MXException, RemoteException
	{
		deleteAll(0L);
	}

	public void deleteAll(long accessModifier) throws MXException, RemoteException
	{
		for (Mbo m : rows())
			m.delete(accessModifier);
	}

	public Vector<MboRemote> getSelection() throws MXException, RemoteException
	{
		Vector<MboRemote> v = new Vector<>();
		for (Mbo m : rows())
			if (m.isSelected())
				v.add(m);
		return v;
	}

	// Validates the changed records here and in the sets opened from them, writes them through
	// their save(), then saves the sets that were opened from them; a set flagged NOSAVE is not saved.
	public void save() throws MXException, RemoteException
	{
		// No commit or rollback is issued here, so each statement runs as it is written. The real
		// set saves all sets of its transaction and then commits them together.
		if (isFlagSet(NOSAVE))
			return;
		if (mboVec == null)
			return;
		validateAll();
		for (Mbo m : new ArrayList<>(mboVec))
			if (m.toBeSaved() || m.toBeDeleted())
				m.save();
		for (Mbo m : new ArrayList<>(mboVec))
			for (MboSetRemote s : m.getRelatedSets().values())
				s.save();
		for (Mbo m : new ArrayList<>(mboVec))
		{
			if (m.toBeDeleted())
			{
				mboVec.remove(m);
				MXServer.getEventTopicTree().eventAction("maximo." + getName().toLowerCase() + ".delete", m);
			}
			m.saved();
		}
	}

	// Validates this set and the sets opened from its records before anything is written.
	private void validateAll() throws MXException, RemoteException
	{
		if (mboVec == null)
			return;
		validate();
		for (Mbo m : new ArrayList<>(mboVec))
			for (MboSetRemote s : m.getRelatedSets().values())
				((MboSet) s).validateAll();
	}

	void write(Mbo m) throws MXException, RemoteException
	{
		if (!info.isPersistent() || this instanceof NonPersistentMboSet || (m.toBeAdded() && m.toBeDeleted()))
			return;
		String uid = info.getUniqueIDName();
		if (uid == null)
			throw new MXSystemException("system", "nouniqueid", new Object[] { getName() });
		List<MboValue> cols = new ArrayList<>();
		for (MboValue mv : m.getValues().values())
			if (mv.getMboValueInfo().isPersistent() && !mv.getName().equals(uid))
				cols.add(mv);
		StringBuilder sql = new StringBuilder();
		if (m.toBeDeleted())
		{
			sql.append("delete from ").append(info.getEntityName());
			cols.clear();
		}
		else if (m.toBeAdded())
		{
			takeOwnerKeys(m);
			sql.append("insert into ").append(info.getEntityName()).append(" (");
			StringBuilder marks = new StringBuilder();
			for (MboValue mv : cols)
			{
				sql.append(mv.getName()).append(", ");
				marks.append("?, ");
			}
			sql.append(uid).append(") values (").append(marks).append("?)");
		}
		else
		{
			sql.append("update ").append(info.getEntityName()).append(" set ");
			for (int i = 0; i < cols.size(); i++)
				sql.append(i > 0 ? ", " : "").append(cols.get(i).getName()).append(" = ?");
		}
		if (!m.toBeAdded())
			sql.append(" where ").append(uid).append(" = ?");
		try (PreparedStatement ps = connection().prepareStatement(sql.toString()))
		{
			int i = 1;
			for (MboValue mv : cols)
			{
				Object v = mv.getObject();
				ps.setObject(i++, v instanceof Date ? new Timestamp(((Date) v).getTime()) : v);
			}
			ps.setObject(i, m.getMboValue(uid).getObject());
			ps.executeUpdate();
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", new Object[] { sql.toString(), e.getMessage() }, e);
		}
	}

	public void setMboSetInfo(MboSetInfo info) throws RemoteException
	{
		this.info = info;
	}

	// The where clause that opened this set: its relationship, else its where.
	public String getRelationship()
	{
		return relationshipWhere.length() > 0 ? relationshipWhere : where;
	}

	public boolean notExist() throws MXException, RemoteException
	{
		return isEmpty();
	}

	public boolean toBeSaved() throws RemoteException
	{
		if (mboVec != null)
			for (Mbo m : mboVec)
				if (m.toBeSaved() || m.toBeDeleted())
					return true;
		return false;
	}

	// Validates each record that is to be saved.
	public void validate() throws MXException, RemoteException
	{
		for (Mbo m : rows())
			if (m.toBeSaved() && !m.toBeDeleted())
				m.validate();
	}

	public void undeleteAll() throws MXException, RemoteException
	{
		for (Mbo m : rows())
			m.undelete();
	}

	// Takes the record at the index out of this set without deleting it.
	public void remove(int index) throws MXException, RemoteException
	{
		rows().remove(index);
	}

	// Drops the unsaved changes: the records are read again.
	public void rollback()
	{
		mboVec = null;
		current = -1;
	}

	public MboRemote moveTo(int index) throws MXException, RemoteException
	{
		current = index;
		return getMbo(index);
	}

	public void copy(MboSetRemote target, long accessModifier) throws MXException, RemoteException
	{
		copy(target);
	}
}
