// Stand-in for the database-configuration tool's JDBC helpers.
package com.ibm.tivoli.maximo.dbmanage;

import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorageDefinition;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import psdi.dbmanage.connection.DatabaseConnection;

public class SQLUtility {

	public static List<AttributeStorage> selectAll(Connection con, String query, AttributeStorageDefinition asd) throws SQLException {
		List<AttributeStorage> rows = new ArrayList<AttributeStorage>();
		try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery(query)) {
			while (rs.next()) {
				rows.add(new AttributeStorage(asd, rs));
			}
		}
		return rows;
	}

	public static List<AttributeStorage> selectAll(DatabaseConnection dc, String query, AttributeStorageDefinition asd) throws SQLException {
		return selectAll(dc.getConnection(), query, asd);
	}

	public static AttributeStorage selectFirst(DatabaseConnection dc, String query, AttributeStorageDefinition asd) throws SQLException {
		List<AttributeStorage> rows = selectAll(dc, query, asd);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public static List<String> listAllStrings(Connection con, String query) throws SQLException {
		List<String> list = new ArrayList<String>();
		try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery(query)) {
			while (rs.next()) {
				list.add(rs.getString(1));
			}
		}
		return list;
	}

	public static String selectFirstString(DatabaseConnection dc, String query) throws SQLException {
		List<String> list = listAllStrings(dc.getConnection(), query);
		return list.isEmpty() ? null : list.get(0);
	}

	public static boolean exists(DatabaseConnection dc, String query) throws SQLException {
		try (Statement s = dc.getConnection().createStatement(); ResultSet rs = s.executeQuery(query)) {
			return rs.next();
		}
	}

	public static void doSql(DatabaseConnection dc, String sql) throws SQLException {
		dc.doSql(sql);
	}
}
