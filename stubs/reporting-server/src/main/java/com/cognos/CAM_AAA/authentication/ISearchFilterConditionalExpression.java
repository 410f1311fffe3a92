// Stands in for the reporting server's authentication API: filters joined by "and" or "or".
package com.cognos.CAM_AAA.authentication;

public interface ISearchFilterConditionalExpression extends ISearchFilter {
	String getOperator();

	ISearchFilter[] getFilters();
}
