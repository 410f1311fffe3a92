// Stands in for the asset server's OSLC helpers: settings, requested-property maps and dotted attribute lookup.
package com.ibm.tivoli.maximo.oslc;

import java.rmi.RemoteException;
import java.util.Map;

import javax.xml.namespace.QName;

import com.ibm.oslc.query.parser.symbols.IOslcProperty;
import com.ibm.tivoli.maximo.oslc.provider.OslcResourceProperty;

import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class OslcUtils
{
	// The class of the attachment storage (setting mxe.oslc.attachmentstorage).
	public static String getAttachmentStore() throws RemoteException
	{
		return MXServer.getMXServer().getProperty("mxe.oslc.attachmentstorage");
	}

	// The public URL of the OSLC web application, ending in / (setting mxe.oslc.webappurl).
	public static String getOslcWebAppURL() throws RemoteException
	{
		return MXServer.getMXServer().getProperty("mxe.oslc.webappurl");
	}

	// Puts the property under {namespace}name, its prefix resolved through the query's prefixes
	// and then the structure's; * and names without a prefix are kept as they are.
	public static void generateIndexedPropertyMap(boolean leanJson, Map<String, OslcResourceProperty> propertySet, IOslcProperty property,
		Map<String, String> queryPrefixMap, Map<String, String> osPrefixNsMap) throws MXException
	{
		String name = property.getName();
		int colon = name.indexOf(':');
		if (colon < 0)
		{
			propertySet.put(name, new OslcResourceProperty(null, name));
			return;
		}
		String prefix = name.substring(0, colon);
		String ns = queryPrefixMap != null && queryPrefixMap.containsKey(prefix) ? queryPrefixMap.get(prefix) : osPrefixNsMap.get(prefix);
		if (ns == null)
			throw new MXApplicationException("oslc", "unknownprefix", new Object[] { prefix });
		String local = name.substring(colon + 1);
		propertySet.put(new QName(ns, local).toString(), new OslcResourceProperty(ns, local));
	}

	// The attribute of a dotted name such as LOCATION.DESCRIPTION, through the set's relationships; null when unknown.
	public static MboValueInfo getMboMboValueInfoForAttribute(MboSetRemote mboSet, String attribute) throws MXException, RemoteException
	{
		MXServer server = MXServer.getMXServer();
		String[] parts = attribute.split("\\.");
		String object = mboSet.getName();
		for (int i = 0; i < parts.length - 1; i++)
		{
			String[] rel = server.getRelationship(object, parts[i]);
			if (rel == null)
				return null;
			object = rel[0];
		}
		return server.getMboSetInfo(object).getAttribute(parts[parts.length - 1]);
	}
}
