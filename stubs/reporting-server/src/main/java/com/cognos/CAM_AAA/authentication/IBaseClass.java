// Stands in for the reporting server's authentication API: an object that a namespace returns.
package com.cognos.CAM_AAA.authentication;

import java.util.Locale;

public interface IBaseClass {
	String getObjectID();

	String getName(Locale locale);
}
