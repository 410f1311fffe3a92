// Stands in for the asset server's data-dictionary entry of one attribute (maxattribute).
package psdi.mbo;

public class MboValueInfo
{
	private String name;
	String maxType;
	int length;
	int scale;
	String className;
	boolean required;
	boolean persistent;
	String title;
	String defaultValue;

	MboValueInfo(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public String getMaxType()
	{
		return maxType;
	}

	public int getLength()
	{
		return length;
	}

	public int getScale()
	{
		return scale;
	}

	public String getClassName()
	{
		return className;
	}

	public boolean isRequired()
	{
		return required;
	}

	public boolean isPersistent()
	{
		return persistent;
	}

	public String getTitle()
	{
		return title == null ? name : title;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}
}
