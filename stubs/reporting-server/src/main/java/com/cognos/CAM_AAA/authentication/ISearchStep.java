// Stands in for the reporting server's authentication API: one step of a search.
package com.cognos.CAM_AAA.authentication;

public interface ISearchStep {
	int getAxis();

	ISearchFilter getPredicate();
}
