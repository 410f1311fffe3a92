// Stand-in for the integrity checker's information about the database it checks.
package com.ibm.tivoli.maximo.integrity;

import com.ibm.tivoli.maximo.dbmanage.DatabaseType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public class DatabaseInformation {
	// H2's type names that DB2 names otherwise
	private static final Map<String, String> DB2_TYPE_NAMES = Map.of("CHARACTER VARYING", "VARCHAR", "DOUBLE PRECISION", "DOUBLE");

	private final Connection con;
	private final DatabaseType type;

	public DatabaseInformation(Connection con, DatabaseType type) {
		this.con = con;
		this.type = type;
	}

	public Connection getConnection() {
		return type == DatabaseType.DB2 ? db2(con, Connection.class) : con;
	}

	// The connection, and the statements, result sets and metadata it hands on, report DB2's type names for H2's.
	private static <T> T db2(Object target, Class<T> kind) {
		return kind.cast(Proxy.newProxyInstance(kind.getClassLoader(), new Class<?>[] {kind}, (proxy, method, args) -> {
			Object result;
			try {
				result = method.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			if (method.getName().equals("getColumnTypeName")) {
				return DB2_TYPE_NAMES.getOrDefault(result, (String) result);
			}
			if (method.getReturnType().isInterface() && (result instanceof Statement || result instanceof ResultSet || result instanceof ResultSetMetaData)) {
				return db2(result, method.getReturnType());
			}
			return result;
		}));
	}

	public DatabaseType getType() {
		return type;
	}

	public String getSchema() throws SQLException {
		return con.getSchema();
	}

	public boolean isImportedTable(String tableName) throws SQLException {
		try (PreparedStatement ps = con.prepareStatement("select imported from maxtable where tablename = ?")) {
			ps.setString(1, tableName);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() && rs.getBoolean(1);
			}
		}
	}

	// H2 sizes character columns in characters, so one character takes one unit of length.
	public int getVarCharMultiple() {
		return 1;
	}

	public boolean isPreMerlin() throws SQLException {
		try (ResultSet rs = con.getMetaData().getTables(null, null, "MAXATTRIBUTE", null)) {
			return !rs.next();
		}
	}

	public boolean isMTEnabled() {
		return false;
	}
}
