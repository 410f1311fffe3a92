// Stands in for the asset server's asset-catalog service: object names and description settings.
package psdi.app.assetcatalog;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.server.AppService;
import psdi.util.MXException;

public class AssetCatalogService extends AppService
{
	public String getCorrectObjectName(MboRemote mbo) throws MXException, RemoteException
	{
		return mbo.getName();
	}

	public boolean toGenerateDescForThisObject(String objectName) throws MXException, RemoteException
	{
		String objects = getMXServer().getProperty("mxe.app.assetcat.gendescobjects");
		if (objects == null)
			return false;
		for (String o : objects.split(","))
			if (o.trim().equalsIgnoreCase(objectName))
				return true;
		return false;
	}

	public String getDescDelimiter(boolean forClassification) throws MXException, RemoteException
	{
		String delimiter = getMXServer().getProperty("mxe.app.assetcat.descdelimiter");
		return delimiter == null ? "," : delimiter;
	}
}
