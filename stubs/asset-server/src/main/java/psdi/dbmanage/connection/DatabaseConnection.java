// Stand-in for the database-configuration tool's connection to the database it configures.
package psdi.dbmanage.connection;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import psdi.dbmanage.FrameworkData;

public class DatabaseConnection {
	private final Connection con;
	private final FrameworkData fd;

	public DatabaseConnection(Connection con) {
		this.con = con;
		this.fd = new FrameworkData(this);
	}

	public Connection getConnection() {
		return con;
	}

	public FrameworkData getFrameworkData() {
		return fd;
	}

	/**
	 * Always false in this stub, unlike the real connection, which reports the database's own
	 * setting.
	 */
	public boolean isMultitenancyEnabled() {
		return false;
	}

	public void doSql(String sql) throws SQLException {
		try (Statement s = con.createStatement()) {
			s.executeUpdate(sql);
		}
	}
}
