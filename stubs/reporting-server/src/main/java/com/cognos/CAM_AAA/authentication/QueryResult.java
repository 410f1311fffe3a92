// Stands in for the reporting server's authentication API: the objects a search found.
package com.cognos.CAM_AAA.authentication;

import java.util.ArrayList;

public class QueryResult implements IQueryResult {
	private final ArrayList<IBaseClass> objects = new ArrayList<IBaseClass>();

	public void addObject(IBaseClass object) {
		objects.add(object);
	}

	public IBaseClass[] getObjects() {
		return objects.toArray(new IBaseClass[objects.size()]);
	}
}
