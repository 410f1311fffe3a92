/*
 * Carries one column's value as a string together with an integer type code and the attribute
 * metadata describing it; the value and metadata stay null and the type 0 until set.
 */
package psdi.iface.intertables;

import psdi.mbo.MboValueInfo;

public class ColumnInfo
{
	private String columnValue = null;
	private int maxType = 0;
	private MboValueInfo mboValueInfo = null;

	public String getColumnValue()
	{
		return columnValue;
	}

	public void setColumnValue(String columnValue)
	{
		this.columnValue = columnValue;
	}

	public int getMaxType()
	{
		return maxType;
	}

	public void setMaxType(int maxType)
	{
		this.maxType = maxType;
	}

	public MboValueInfo getMboValueInfo()
	{
		return mboValueInfo;
	}

	public void setMboValueInfo(MboValueInfo mboValueInfo)
	{
		this.mboValueInfo = mboValueInfo;
	}
}
