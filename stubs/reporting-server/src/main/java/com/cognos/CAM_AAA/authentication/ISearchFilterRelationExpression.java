// Stands in for the reporting server's authentication API: a filter "property operator constraint".
package com.cognos.CAM_AAA.authentication;

public interface ISearchFilterRelationExpression extends ISearchFilter {
	String getPropertyName();

	String getOperator();

	String getConstraint();
}
