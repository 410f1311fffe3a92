// Stands in for the reporting server's parsed search step: an axis (5 descendants, 7 self) and a filter.
package com.cognos.CAM_AAA.authentication;

public class SearchStep implements ISearchStep {
	private final int axis;
	private final ISearchFilter predicate;

	public SearchStep(int axis, ISearchFilter predicate) {
		this.axis = axis;
		this.predicate = predicate;
	}

	public int getAxis() {
		return axis;
	}

	public ISearchFilter getPredicate() {
		return predicate;
	}
}
