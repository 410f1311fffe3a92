// Stands in for the asset server's data-dictionary entry of one relationship (maxrelationship).
package psdi.mbo;

public class RelationInfo
{
	private String name;
	private String dest;
	private String sqlExpr;

	public RelationInfo(String name, String dest, String sqlExpr)
	{
		this.name = name;
		this.dest = dest;
		this.sqlExpr = sqlExpr;
	}

	public String getName()
	{
		return name;
	}
}
