// Stand-in for the integrity checker's information about the database it checks.
package com.ibm.tivoli.maximo.integrity;

import com.ibm.tivoli.maximo.dbmanage.DatabaseType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DatabaseInformation {
	private final Connection con;
	private final DatabaseType type;

	public DatabaseInformation(Connection con, DatabaseType type) {
		this.con = con;
		this.type = type;
	}

	public Connection getConnection() {
		return con;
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
