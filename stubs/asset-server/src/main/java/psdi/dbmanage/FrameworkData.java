// Stand-in for the database-configuration tool's reader of the data dictionary.
package psdi.dbmanage;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorageDefinition;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import psdi.dbmanage.connection.DatabaseConnection;

public class FrameworkData {
	private final DatabaseConnection dc;

	public FrameworkData(DatabaseConnection dc) {
		this.dc = dc;
	}

	public boolean exists(String query) throws SQLException {
		return SQLUtility.exists(dc, query);
	}

	public Integer selectFirstInteger(String query) throws SQLException {
		String value = SQLUtility.selectFirstString(dc, query);
		return value == null ? null : Integer.valueOf(value);
	}

	public List<AttributeStorage> selectAll(String query, AttributeStorageDefinition asd) throws SQLException {
		return SQLUtility.selectAll(dc, query, asd);
	}

	public String getDefaultSynonym(String domainId, String maxValue) throws SQLException {
		try (PreparedStatement ps = dc.getConnection().prepareStatement(
				"select value from synonymdomain where domainid = ? and maxvalue = ? and defaults = 1")) {
			ps.setString(1, domainId);
			ps.setString(2, maxValue);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}
}
