// Stands in for the asset server's data-dictionary entry of one attribute (maxattribute).
package psdi.mbo;

import java.util.Arrays;
import java.util.List;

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

	private static final List<String> TYPES = Arrays.asList("INTEGER", "SMALLINT", "DECIMAL", "FLOAT", "AMOUNT", "DURATION", "DATE", "DATETIME", "TIME", "ALN", "UPPER", "LOWER", "YORN", "GL", "CLOB", "LONGALN");

	public MboValueInfo()
	{
	}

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

	// The type as a number: its position in TYPES (ALN 9, GL 13), -1 when unknown.
	public int getTypeAsInt()
	{
		return TYPES.indexOf(maxType);
	}
}
