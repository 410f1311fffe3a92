// Stands in for the reporting server's authentication API: a sort key (order 0 ascending).
package com.cognos.CAM_AAA.authentication;

public interface ISortProperty {
	String getPropertyName();

	int getSortOrder();
}
