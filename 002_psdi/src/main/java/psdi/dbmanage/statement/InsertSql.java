package psdi.dbmanage.statement;

import java.util.ArrayList;
import java.util.List;

import psdi.dbmanage.connection.DatabaseConnection;

/**
 * Builds an insert statement from columns and their values; strings are quoted, booleans are
 * written as 1 or 0 and nulls as null.
 */
public class InsertSql {

	private String table;
	/**
	 * Columns and values are parallel lists. Each add appends to both, so a value always sits at
	 * its column's position.
	 */
	private List<String> columns = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();

	public InsertSql(String table, DatabaseConnection dc) {
		this.table = table;
	}

	public void addColumnStringValue(String column, String value) {
		columns.add(column);
		values.add(UpdateSql.quote(value));
	}

	public void addColumnValue(String column, Object value) {
		columns.add(column);
		values.add(UpdateSql.literal(value));
	}

	public String generateInsertSql() {
		// Columns keep the order they were added in. For example, table T with name 'x' and count
		// 1 gives: insert into T (name, count) values ('x', 1).
		return "insert into " + table + " (" + String.join(", ", columns) + ") values ("
				+ String.join(", ", values) + ")";
	}
}
