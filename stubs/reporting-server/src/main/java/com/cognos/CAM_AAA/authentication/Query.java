// Stands in for the reporting server's search request: expression, paging, properties and sort keys.
package com.cognos.CAM_AAA.authentication;

public class Query implements IQuery, IQueryOption {
	private final ISearchExpression expression;
	private final long maxCount;
	private final long skipCount;
	private final ISortProperty[] sortProperties;

	public Query(ISearchExpression expression, long maxCount, long skipCount, ISortProperty... sortProperties) {
		this.expression = expression;
		this.maxCount = maxCount;
		this.skipCount = skipCount;
		this.sortProperties = sortProperties;
	}

	public ISearchExpression getSearchExpression() {
		return expression;
	}

	public IQueryOption getQueryOption() {
		return this;
	}

	public String[] getProperties() {
		return new String[0];
	}

	public ISortProperty[] getSortProperties() {
		return sortProperties;
	}

	public long getMaxCount() {
		return maxCount;
	}

	public long getSkipCount() {
		return skipCount;
	}
}
