package psdi.dbmanage.statement;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the conditions of a where clause after the given start, joined by and, for example
 * " where menutype = 'APPMENU' and position = 100 and subposition = 10".
 */
public class WhereSql {

	private String start;
	private List<String> conditions = new ArrayList<String>();

	public WhereSql(String start) {
		this.start = start;
	}

	public void addColumnValue(String column, Object value) {
		// A null value becomes an is null test, since a comparison with = null never matches in
		// SQL.
		conditions.add(value == null ? column + " is null" : column + " = " + UpdateSql.literal(value));
	}

	public String generateWhereSql() {
		return start + String.join(" and ", conditions);
	}
}
