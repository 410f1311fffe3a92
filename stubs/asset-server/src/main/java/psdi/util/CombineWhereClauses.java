// Stands in for the asset server's helper that joins where clauses with "and".
package psdi.util;

public class CombineWhereClauses
{
	private StringBuilder where = new StringBuilder();

	public CombineWhereClauses(String where)
	{
		addWhere(where);
	}

	public void addWhere(String clause)
	{
		if (clause == null || clause.trim().length() == 0)
			return;
		if (where.length() > 0)
			where.append(" and ");
		where.append("(").append(clause).append(")");
	}

	public String getWhereClause()
	{
		return where.toString();
	}
}
