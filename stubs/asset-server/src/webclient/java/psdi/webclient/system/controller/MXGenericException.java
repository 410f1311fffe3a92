// Stands in for the web client's exception that is never shown in a message box.
package psdi.webclient.system.controller;

import psdi.util.MXApplicationException;

public class MXGenericException extends MXApplicationException
{
    public MXGenericException(String errorGroup, String errorKey)
    {
        super(errorGroup, errorKey);
    }
}
