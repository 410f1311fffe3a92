// Stands in for the reporting server's authentication API: the objects a search found.
package com.cognos.CAM_AAA.authentication;

public interface IQueryResult {
	IBaseClass[] getObjects();
}
