// Stands in for the asset server's object structure (maxintobject): its application, definition class and objects.
package psdi.iface.mos;

import java.util.ArrayList;
import java.util.List;

public class MosInfo
{
	private String authApp;
	private String defClass;
	private List<MosDetailInfo> details = new ArrayList<>();

	MosInfo(String authApp, String defClass)
	{
		this.authApp = authApp;
		this.defClass = defClass;
	}

	public String getAuthApp()
	{
		return authApp;
	}

	public String getDefClass()
	{
		return defClass;
	}

	public List<MosDetailInfo> getMosDetailList()
	{
		return details;
	}

	// The object without a parent.
	public MosDetailInfo getPrimaryMosDetailInfo()
	{
		for (MosDetailInfo d : details)
			if (d.getParentObjectName() == null)
				return d;
		return null;
	}
}
