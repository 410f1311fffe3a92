// Stands in for the asset server's exception raised when the user or record may not be changed.
package psdi.util;

public class MXAccessException extends MXException
{
	public MXAccessException(String errorGroup, String errorKey)
	{
		super(errorGroup, errorKey);
	}

	public MXAccessException(String errorGroup, String errorKey, Object[] params)
	{
		super(errorGroup, errorKey, params);
	}
}
