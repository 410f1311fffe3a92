// Stands in for the reporting server's authentication API: a group.
package com.cognos.CAM_AAA.authentication;

public interface IGroup extends IBaseClass {
	IBaseClass[] getMembers();
}
