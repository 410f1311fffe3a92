// Stands in for the reporting server's authentication API: a filter "function(property, pattern)".
package com.cognos.CAM_AAA.authentication;

public interface ISearchFilterFunctionCall extends ISearchFilter {
	String getFunctionName();

	String[] getParameters();
}
