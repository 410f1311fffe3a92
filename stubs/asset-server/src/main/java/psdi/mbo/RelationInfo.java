// Stands in for the asset server's data-dictionary entry of one relationship (maxrelationship).
package psdi.mbo;

public class RelationInfo
{
	private String name;

	public RelationInfo(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
