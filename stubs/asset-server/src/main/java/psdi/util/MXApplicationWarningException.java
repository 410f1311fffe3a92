// Stands in for the asset server's warning that an application rule raised without refusing the request.
package psdi.util;

public class MXApplicationWarningException extends MXApplicationException
{
	public MXApplicationWarningException(String errorGroup, String errorKey)
	{
		super(errorGroup, errorKey);
	}
}
