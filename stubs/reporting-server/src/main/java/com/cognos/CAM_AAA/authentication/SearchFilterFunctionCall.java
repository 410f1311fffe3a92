// Stands in for the reporting server's parsed filter "function(property, pattern)".
package com.cognos.CAM_AAA.authentication;

/**
 * Holds a function name and parameters exactly as passed.
 */
public class SearchFilterFunctionCall implements ISearchFilterFunctionCall {
	private final String functionName;
	private final String[] parameters;

	public SearchFilterFunctionCall(String functionName, String... parameters) {
		this.functionName = functionName;
		this.parameters = parameters;
	}

	public int getSearchFilterType() {
		return 2;
	}

	public String getFunctionName() {
		return functionName;
	}

	public String[] getParameters() {
		return parameters;
	}
}
