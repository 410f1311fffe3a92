// Stands in for the asset server's data-dictionary entry of one object (maxobject, maxattribute).
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import psdi.server.MXServer;

public class MboSetInfo
{
	private String name;
	private String entityName;
	private String className;
	private String mboClassName;
	private String uniqueIDName;
	private boolean persistent;
	private Map<String, MboValueInfo> attributes = new LinkedHashMap<>();

	// Reads the object from maxobject, its columns from the table and its attributes from
	// maxattribute; null when neither the object nor its table exists.
	public static MboSetInfo load(Connection conn, String name) throws SQLException
	{
		// Unlike the asset server, which knows objects only from its dictionary, this stub also
		// loads a table that has no maxobject row and takes its column types from the JDBC
		// metadata.
		MboSetInfo info = new MboSetInfo();
		info.name = name;
		info.entityName = name;
		boolean known = false;
		try (PreparedStatement ps = conn.prepareStatement("select classname, entityname, uniquecolumn, mboclassname from maxobject where upper(objectname) = ?"))
		{
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					known = true;
					info.className = rs.getString(1);
					if (rs.getString(2) != null)
						info.entityName = rs.getString(2).toUpperCase();
					info.uniqueIDName = rs.getString(3);
					info.mboClassName = rs.getString(4);
				}
			}
		}
		try (ResultSet rs = conn.getMetaData().getColumns(null, null, info.entityName, null))
		{
			while (rs.next())
			{
				if ("INFORMATION_SCHEMA".equals(rs.getString("TABLE_SCHEM")))
					continue;
				info.persistent = true;
				MboValueInfo mvi = new MboValueInfo(rs.getString("COLUMN_NAME").toUpperCase());
				mvi.maxType = maxType(rs.getInt("DATA_TYPE"));
				mvi.length = rs.getInt("COLUMN_SIZE");
				mvi.scale = rs.getInt("DECIMAL_DIGITS");
				mvi.persistent = true;
				info.attributes.put(mvi.getName(), mvi);
			}
		}
		if (!known && !info.persistent)
			return null;
		try (PreparedStatement ps = conn.prepareStatement("select attributename, maxtype, length, scale, classname, required, title, defaultvalue from maxattribute where upper(objectname) = ?"))
		{
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					String attr = rs.getString(1).toUpperCase();
					MboValueInfo mvi = info.attributes.get(attr);
					if (mvi == null)
					{
						mvi = new MboValueInfo(attr);
						mvi.maxType = "ALN";
						info.attributes.put(attr, mvi);
					}
					if (rs.getString(2) != null)
						mvi.maxType = rs.getString(2).toUpperCase();
					if (rs.getObject(3) != null)
						mvi.length = rs.getInt(3);
					if (rs.getObject(4) != null)
						mvi.scale = rs.getInt(4);
					mvi.className = rs.getString(5);
					mvi.required = rs.getBoolean(6);
					mvi.title = rs.getString(7);
					mvi.defaultValue = rs.getString(8);
				}
			}
		}
		if (info.uniqueIDName == null && info.attributes.containsKey(name + "ID"))
			info.uniqueIDName = name + "ID";
		return info;
	}

	private static String maxType(int sqlType)
	{
		switch (sqlType)
		{
		case Types.INTEGER: case Types.BIGINT: case Types.TINYINT:
			return "INTEGER";
		case Types.DECIMAL: case Types.NUMERIC:
			return "DECIMAL";
		case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
			return "FLOAT";
		case Types.DATE:
			return "DATE";
		case Types.TIME:
			return "TIME";
		case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
			return "DATETIME";
		case Types.SMALLINT: case Types.BOOLEAN: case Types.BIT:
			return "YORN";
		case Types.CLOB:
			return "CLOB";
		default:
			return "ALN";
		}
	}

	public String getName()
	{
		return name;
	}

	public String getEntityName()
	{
		return entityName;
	}

	public String getClassName()
	{
		return className;
	}

	// The record class that a set class of maxobject creates, or null.
	public String getMboClassName()
	{
		return mboClassName;
	}

	public String getUniqueIDName()
	{
		return uniqueIDName;
	}

	public boolean isPersistent()
	{
		return persistent;
	}

	public MboValueInfo getAttribute(String attributeName)
	{
		return attributes.get(attributeName.toUpperCase());
	}

	public Collection<MboValueInfo> getAttributes()
	{
		return attributes.values();
	}

	public int getMboValueCount()
	{
		return attributes.size();
	}

	// The relationship of this object with the name, or null.
	public RelationInfo getRelationInfo(String relationshipName) throws RemoteException
	{
		return MXServer.getMXServer().getRelationship(name, relationshipName) == null ? null : new RelationInfo(relationshipName);
	}
}
