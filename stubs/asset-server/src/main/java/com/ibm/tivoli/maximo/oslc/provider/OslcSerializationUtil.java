// Stands in for the asset server's OSLC serialization helpers.
package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;

import com.ibm.tivoli.maximo.oslc.OslcUtils;

public class OslcSerializationUtil
{
	// The request path under the OSLC web application's URL, e.g. os/mxpo.
	public static String resPathToURI(String path) throws RemoteException
	{
		return OslcUtils.getOslcWebAppURL() + (path.startsWith("/") ? path.substring(1) : path);
	}
}
