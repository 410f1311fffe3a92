// Stand-in for the integrity checker's repair by one SQL statement.
package com.ibm.tivoli.maximo.integrity.repair;

import com.ibm.tivoli.maximo.integrity.Repair;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class RepairSQL implements Repair {
	private final Connection con;
	private final String sql;

	public RepairSQL(Connection con, String sql) {
		this.con = con;
		this.sql = sql;
	}

	public void repair() throws SQLException {
		try (Statement s = con.createStatement()) {
			s.executeUpdate(sql);
		}
	}

	public String toString() {
		return sql;
	}
}
