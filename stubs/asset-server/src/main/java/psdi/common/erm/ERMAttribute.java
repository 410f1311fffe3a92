// Stands in for the asset server's attribute of an entity-relationship model: its name.
package psdi.common.erm;

public class ERMAttribute
{
    private String name;

    public ERMAttribute(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
