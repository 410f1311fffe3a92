// Stands in for the reporting server's authentication API: a search filter (1 relation, 2 function call, 3 conditional).
package com.cognos.CAM_AAA.authentication;

public interface ISearchFilter {
	int getSearchFilterType();
}
