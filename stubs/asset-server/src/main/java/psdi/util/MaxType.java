// Stands in for the asset server's typed value of an attribute.
package psdi.util;

import java.util.Objects;

public class MaxType
{
	private Object value;

	public MaxType(Object value)
	{
		this.value = value;
	}

	public boolean equals(Object o)
	{
		return o instanceof MaxType && Objects.equals(value, ((MaxType) o).value);
	}

	public int hashCode()
	{
		return Objects.hashCode(value);
	}
}
