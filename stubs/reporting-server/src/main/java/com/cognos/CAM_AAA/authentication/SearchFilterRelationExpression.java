// Stands in for the reporting server's parsed filter "property operator constraint".
package com.cognos.CAM_AAA.authentication;

/**
 * Holds a property, operator and constraint exactly as passed.
 */
public class SearchFilterRelationExpression implements ISearchFilterRelationExpression {
	private final String propertyName;
	private final String operator;
	private final String constraint;

	public SearchFilterRelationExpression(String propertyName, String operator, String constraint) {
		this.propertyName = propertyName;
		this.operator = operator;
		this.constraint = constraint;
	}

	public int getSearchFilterType() {
		return 1;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String getOperator() {
		return operator;
	}

	public String getConstraint() {
		return constraint;
	}
}
