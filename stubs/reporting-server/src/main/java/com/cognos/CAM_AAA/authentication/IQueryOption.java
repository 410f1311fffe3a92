// Stands in for the reporting server's authentication API: paging of a search.
package com.cognos.CAM_AAA.authentication;

public interface IQueryOption {
	long getMaxCount();

	long getSkipCount();
}
