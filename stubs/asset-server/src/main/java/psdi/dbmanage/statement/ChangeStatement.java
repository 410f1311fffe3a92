// Stand-in for the database-configuration tool's script statement that changes the database.
package psdi.dbmanage.statement;

import java.sql.SQLException;
import java.util.Map;

import psdi.dbmanage.connection.DatabaseConnection;

public class ChangeStatement extends StatementElement {
	private final DatabaseConnection dc;

	public ChangeStatement(DatabaseConnection dc, String nodeType, Map<String, String> values) {
		super(nodeType, values);
		this.dc = dc;
	}

	public DatabaseConnection getConnection() {
		return dc;
	}

	public void doSql(String sql) throws SQLException {
		dc.doSql(sql);
	}
}
