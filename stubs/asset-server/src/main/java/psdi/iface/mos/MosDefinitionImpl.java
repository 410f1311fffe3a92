// Stands in for the asset server's definition class of an object structure: the structure and the request it serves.
package psdi.iface.mos;

import com.ibm.tivoli.maximo.oslc.provider.OslcRequest;

public class MosDefinitionImpl
{
	private String osName;
	private OslcRequest jsonRequest;

	public void setOSName(String osName)
	{
		this.osName = osName;
	}

	public void setJsonRequest(OslcRequest request)
	{
		jsonRequest = request;
	}
}
