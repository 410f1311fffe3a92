// Stands in for the asset server's column of an object structure (maxintobjcols) with its interface-table column name.
package psdi.iface.mos;

import psdi.mbo.MboValueInfo;

public class IfaceColumnInfo
{
	private String name;
	private String ifaceTbColName;
	private MboValueInfo mboValueInfo;

	IfaceColumnInfo(String name, String ifaceTbColName, MboValueInfo mboValueInfo)
	{
		this.name = name;
		this.ifaceTbColName = ifaceTbColName;
		this.mboValueInfo = mboValueInfo;
	}

	public String getName()
	{
		return name;
	}

	public String getIfaceTbColName()
	{
		return ifaceTbColName;
	}

	public MboValueInfo getMboValueInfo()
	{
		return mboValueInfo;
	}
}
