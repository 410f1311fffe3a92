// Stands in for the reporting server's parsed filters joined by "and" or "or".
package com.cognos.CAM_AAA.authentication;

public class SearchFilterConditionalExpression implements ISearchFilterConditionalExpression {
	private final String operator;
	private final ISearchFilter[] filters;

	public SearchFilterConditionalExpression(String operator, ISearchFilter... filters) {
		this.operator = operator;
		this.filters = filters;
	}

	public int getSearchFilterType() {
		return 3;
	}

	public String getOperator() {
		return operator;
	}

	public ISearchFilter[] getFilters() {
		return filters;
	}
}
