// Stands in for the reporting server's parsed search path: the object searched from and its steps.
package com.cognos.CAM_AAA.authentication;

public class SearchExpression implements ISearchExpression {
	private final String objectID;
	private final ISearchStep[] steps;

	public SearchExpression(String objectID, ISearchStep... steps) {
		this.objectID = objectID;
		this.steps = steps;
	}

	public String getObjectID() {
		return objectID;
	}

	public ISearchStep[] getSteps() {
		return steps;
	}
}
