// Stands in for the reporting server's authentication API: a user account.
package com.cognos.CAM_AAA.authentication;

import java.util.Locale;

public interface IAccount extends IBaseClass {
	String getUserName();

	Locale getProductLocale();

	Locale getContentLocale();
}
