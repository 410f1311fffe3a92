// Stands in for the web client's loader of an application's presentation XML (read from the classpath).
package psdi.webclient.system.controller;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.nio.charset.StandardCharsets;

import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.session.WebClientSession;

public class PresentationLoader
{
    public String exportXML(WebClientSession wcs, String appName) throws MXException, RemoteException
    {
        try (InputStream in = PresentationLoader.class.getResourceAsStream("/presentations/" + appName.toLowerCase() + ".xml"))
        {
            if (in == null)
                throw new MXApplicationException("system", "noapp", new Object[] { appName });
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            throw new MXApplicationException("system", "noapp", new Object[] { appName }, e);
        }
    }
}
