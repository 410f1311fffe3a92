// Stands in for the reporting server's authentication API: a search of a namespace.
package com.cognos.CAM_AAA.authentication;

public interface IQuery {
	ISearchExpression getSearchExpression();

	IQueryOption getQueryOption();

	String[] getProperties();

	ISortProperty[] getSortProperties();
}
