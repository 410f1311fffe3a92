// Stands in for the asset server's value of one attribute of a record, with its field classes.
package psdi.mbo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MaxType;

public class MboValue implements MboConstants
{
	private Mbo mbo;
	private MboValueInfo info;
	private Object value;
	private long flags;
	private List<MboValueAdapter> fields = new ArrayList<>();

	MboValue(Mbo mbo, MboValueInfo info)
	{
		this.mbo = mbo;
		this.info = info;
		if (info.isRequired())
			flags = REQUIRED;
	}

	void addField(MboValueAdapter field)
	{
		fields.add(field);
	}

	List<MboValueAdapter> getFields()
	{
		return fields;
	}

	public Mbo getMbo()
	{
		return mbo;
	}

	public MboValueInfo getMboValueInfo()
	{
		return info;
	}

	public String getName()
	{
		return info.getName();
	}

	public String getAttributeName()
	{
		return info.getName();
	}

	public String getColumnTitle()
	{
		return info.getTitle();
	}

	public void setFlag(long flag, boolean state)
	{
		flags = state ? (flags | flag) : (flags & ~flag);
	}

	public boolean isFlagSet(long flag)
	{
		return (flags & flag) != 0;
	}

	public void setReadOnly(boolean state)
	{
		setFlag(READONLY, state);
	}

	public void setRequired(boolean state)
	{
		setFlag(REQUIRED, state);
	}

	// Gives the value the next number of the key sequence.
	public void autoKey() throws MXException, RemoteException
	{
		// Every attribute here draws from the one database sequence, with no prefix or per-site
		// seed. The asset server instead takes autokey numbers from the autokey settings kept for
		// the attribute.
		load(mbo.getMboServer().getMXServer().queryString("select next value for maxseq"));
	}

	public void generateUniqueID() throws MXException, RemoteException
	{
		// In this stub a unique ID is just the next number of the same sequence that autoKey uses.
		// The asset server draws unique IDs from the sequence its dictionary names for the
		// object's unique ID column.
		autoKey();
	}

	public boolean isReadOnly()
	{
		return isFlagSet(READONLY);
	}

	public boolean isRequired()
	{
		return isFlagSet(REQUIRED);
	}

	public MaxType getMaxType()
	{
		return new MaxType(value);
	}

	public boolean isNull()
	{
		return value == null;
	}

	Object getObject()
	{
		return value;
	}

	// Sets the value as read from the database, or copied, without checks.
	void load(Object v) throws MXException
	{
		value = convert(v);
	}

	// The attribute's default value from the dictionary, or null.
	public String getDefault()
	{
		return getMboValueInfo().getDefaultValue();
	}

	public String getString()
	{
		if (value == null)
			return "";
		if (value instanceof Date)
			return "DATE".equals(info.getMaxType()) ? MXFormat.dateToString((Date) value) : MXFormat.dateTimeToString((Date) value);
		if (value instanceof Boolean)
			return ((Boolean) value) ? "Y" : "N";
		if (value instanceof Double)
		{
			BigDecimal d = BigDecimal.valueOf((Double) value);
			return isScaled() ? d.setScale(info.getScale(), RoundingMode.HALF_UP).toPlainString() : d.stripTrailingZeros().toPlainString();
		}
		return value.toString();
	}

	public String toString()
	{
		return getString();
	}

	public double getDouble()
	{
		if (value == null)
			return 0;
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		if (value instanceof Boolean)
			return ((Boolean) value) ? 1 : 0;
		if (value instanceof Date)
			return ((Date) value).getTime();
		return Double.parseDouble(value.toString());
	}

	public float getFloat()
	{
		return (float) getDouble();
	}

	public long getLong()
	{
		return value instanceof Long ? (Long) value : (long) getDouble();
	}

	public int getInt()
	{
		return (int) getLong();
	}

	public boolean getBoolean()
	{
		return value != null && toBoolean(value);
	}

	private static boolean toBoolean(Object v)
	{
		if (v instanceof Boolean)
			return (Boolean) v;
		if (v instanceof Number)
			return ((Number) v).doubleValue() != 0;
		return MXFormat.stringToBoolean(v.toString());
	}

	public Date getDate()
	{
		return value instanceof Date ? (Date) value : null;
	}

	public void setValue(String v) throws MXException, RemoteException
	{
		set(v, 0L);
	}

	public void setValue(String v, long accessModifier) throws MXException, RemoteException
	{
		set(v, accessModifier);
	}

	public void setValue(long v) throws MXException, RemoteException
	{
		set(v, 0L);
	}

	public void setValue(long v, long accessModifier) throws MXException, RemoteException
	{
		set(v, accessModifier);
	}

	public void setValue(double v) throws MXException, RemoteException
	{
		set(v, 0L);
	}

	public void setValue(double v, long accessModifier) throws MXException, RemoteException
	{
		set(v, accessModifier);
	}

	public void setValue(boolean v) throws MXException, RemoteException
	{
		set(v, 0L);
	}

	public void setValue(boolean v, long accessModifier) throws MXException, RemoteException
	{
		set(v, accessModifier);
	}

	public void setValue(Date v) throws MXException, RemoteException
	{
		set(v, 0L);
	}

	public void setValue(Date v, long accessModifier) throws MXException, RemoteException
	{
		set(v, accessModifier);
	}

	public void setValueNull(long accessModifier) throws MXException, RemoteException
	{
		set(null, accessModifier);
	}

	// Checks access unless told not to, stores the value converted to the attribute's type, runs
	// each field class's validate() (restoring the old value when it fails) and then action().
	void set(Object v, long accessModifier) throws MXException, RemoteException
	{
		if ((accessModifier & NOACCESSCHECK) == 0 && (isReadOnly() || mbo.isFlagSet(NOUPDATE)))
			throw new MXAccessException("access", "readonly", new Object[] { getColumnTitle() });
		Object old = value;
		value = convert(v);
		if ((accessModifier & NOVALIDATION) == 0)
		{
			try
			{
				for (MboValueAdapter f : fields)
					f.validate();
			}
			catch (MXException | RemoteException | RuntimeException e)
			{
				value = old;
				throw e;
			}
		}
		mbo.setModified(true);
		if ((accessModifier & NOACTION) == 0)
		{
			for (MboValueAdapter f : fields)
				f.action();
		}
	}

	// The list of the first field class that gives one.
	public MboSetRemote getList() throws MXException, RemoteException
	{
		for (MboValueAdapter f : fields)
		{
			MboSetRemote list = f.getList();
			if (list != null)
				return list;
		}
		return null;
	}

	// Copies the row chosen from the list back through the field classes' lookup key maps.
	public void setValueFromLookup(MboRemote chosen) throws MXException, RemoteException
	{
		for (MboValueAdapter f : fields)
		{
			if (f instanceof MAXTableDomain)
			{
				((MAXTableDomain) f).setValueFromLookup(chosen);
				return;
			}
		}
		set(((Mbo) chosen).getMboValue(getName()).getObject(), 0L);
	}

	private boolean isScaled()
	{
		String t = info.getMaxType();
		return ("DECIMAL".equals(t) || "AMOUNT".equals(t)) && info.getScale() > 0;
	}

	private Object convert(Object v) throws MXException
	{
		if (v == null || (v instanceof String && ((String) v).length() == 0))
			return null;
		String t = info.getMaxType();
		switch (t)
		{
		case "INTEGER": case "SMALLINT": case "BIGINT":
			if (v instanceof Number)
				return ((Number) v).longValue();
			if (v instanceof Boolean)
				return ((Boolean) v) ? 1L : 0L;
			return (long) MXFormat.stringToDouble(v.toString());
		case "DECIMAL": case "AMOUNT": case "FLOAT": case "DURATION":
			double d = v instanceof Number ? ((Number) v).doubleValue() : MXFormat.stringToDouble(v.toString());
			if (("DECIMAL".equals(t) || "AMOUNT".equals(t)) && info.getLength() > 0)
				d = BigDecimal.valueOf(d).setScale(info.getScale(), RoundingMode.HALF_UP).doubleValue();
			return d;
		case "DATE": case "DATETIME": case "TIME":
			if (v instanceof Date)
				return new Date(((Date) v).getTime());
			return MXFormat.stringToDate(v.toString());
		case "YORN":
			return toBoolean(v);
		default:
			String str = v instanceof Date ? MXFormat.dateTimeToString((Date) v) : v.toString();
			if (v instanceof Double)
				str = BigDecimal.valueOf((Double) v).stripTrailingZeros().toPlainString();
			if ("UPPER".equals(t))
				return str.toUpperCase();
			if ("LOWER".equals(t))
				return str.toLowerCase();
			return str;
		}
	}
}
