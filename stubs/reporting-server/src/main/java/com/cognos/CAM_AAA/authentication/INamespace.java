// Stands in for the reporting server's authentication API: a namespace.
package com.cognos.CAM_AAA.authentication;

public interface INamespace extends IBaseClass {
}
