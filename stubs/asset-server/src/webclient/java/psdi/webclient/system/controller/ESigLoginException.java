// Stands in for the web client's exception that asks for an electronic-signature login.
package psdi.webclient.system.controller;

import psdi.util.MXApplicationException;

public class ESigLoginException extends MXApplicationException
{
    public ESigLoginException(String errorGroup, String errorKey)
    {
        super(errorGroup, errorKey);
    }
}
