// Stands in for the web client's warning that carries its text as it is.
package psdi.webclient.system.controller;

import psdi.util.MXApplicationWarningException;

public class MXApplicationLiteralWarningException extends MXApplicationWarningException
{
    private String text;

    public MXApplicationLiteralWarningException(String text)
    {
        super("literal", "warning");
        this.text = text;
    }

    public String getMessage()
    {
        return text;
    }
}
