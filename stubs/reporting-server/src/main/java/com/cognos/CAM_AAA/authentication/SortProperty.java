// Stands in for the reporting server's parsed sort key (order 0 ascending, 1 descending).
package com.cognos.CAM_AAA.authentication;

public class SortProperty implements ISortProperty {
	private final String propertyName;
	private final int sortOrder;

	public SortProperty(String propertyName, int sortOrder) {
		this.propertyName = propertyName;
		this.sortOrder = sortOrder;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public int getSortOrder() {
		return sortOrder;
	}
}
