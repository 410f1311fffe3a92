// Stands in for the asset server's OSLC template of a structure: page size, select clause and saved query.
package com.ibm.tivoli.maximo.oslc.provider;

public class OSTemplateInfo
{
	private int pageSize;
	private String selectClause;
	private String savedQuery;

	OSTemplateInfo(int pageSize, String selectClause, String savedQuery)
	{
		this.pageSize = pageSize;
		this.selectClause = selectClause;
		this.savedQuery = savedQuery;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	public String getSelectClause()
	{
		return selectClause;
	}

	public String getSavedQuery()
	{
		return savedQuery;
	}
}
