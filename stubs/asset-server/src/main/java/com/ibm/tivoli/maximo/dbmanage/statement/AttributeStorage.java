// Stand-in for the database-configuration tool's holder of one selected row.
package com.ibm.tivoli.maximo.dbmanage.statement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class AttributeStorage {
	private final Map<String, Object> values = new HashMap<String, Object>();

	public AttributeStorage(AttributeStorageDefinition asd) {
	}

	public AttributeStorage(AttributeStorageDefinition asd, ResultSet rs) throws SQLException {
		String[] names = asd.getNames();
		for (int i = 0; i < names.length; i++) {
			Object value = rs.getObject(i + 1);
			if (value != null) {
				switch (asd.getAttributeClass(i)) {
				case Integer:
					value = Integer.valueOf(((Number) value).intValue());
					break;
				case Long:
					value = Long.valueOf(((Number) value).longValue());
					break;
				case Boolean:
					value = Boolean.valueOf(rs.getBoolean(i + 1));
					break;
				default:
					value = value.toString();
				}
			}
			set(names[i], value);
		}
	}

	public void set(String name, Object value) {
		values.put(name.toLowerCase(), value);
	}

	public String getString(String name) {
		Object value = values.get(name.toLowerCase());
		return value == null ? null : value.toString();
	}

	public Integer getInt(String name) {
		return (Integer) values.get(name.toLowerCase());
	}

	public Long getLong(String name) {
		return (Long) values.get(name.toLowerCase());
	}

	public boolean getBoolean(String name) {
		return Boolean.TRUE.equals(values.get(name.toLowerCase()));
	}
}
