// Stands in for the reporting server's authentication API: the object and steps of a search.
package com.cognos.CAM_AAA.authentication;

public interface ISearchExpression {
	String getObjectID();

	ISearchStep[] getSteps();
}
