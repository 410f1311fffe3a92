package psdi.dbmanage.statement;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the set list of an update statement after the given start, for example
 * "update maxmenu set subposition = 0, position = 130".
 */
public class UpdateSql {

	private String start;
	private List<String> assignments = new ArrayList<String>();

	public UpdateSql(String start) {
		this.start = start;
	}

	public void addColumnValue(String column, Object value) {
		assignments.add(column + " = " + literal(value));
	}

	public String generateUpdateSql() {
		// start must already end with the set keyword and a space, because assignments follow it
		// directly.
		return start + String.join(", ", assignments);
	}

	/**
	 * A single quote inside the value is doubled, so it's becomes 'it''s'. null becomes the bare
	 * keyword null.
	 */
	static String quote(String value) {
		return value == null ? "null" : "'" + value.replace("'", "''") + "'";
	}

	/**
	 * Booleans become 1 or 0. Any other non-string value is written unquoted by String.valueOf.
	 */
	static String literal(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? "1" : "0";
		}
		return value instanceof String ? quote((String) value) : String.valueOf(value);
	}
}
