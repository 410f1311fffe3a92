// Stands in for the reporting server's authentication API: an error the server recovers from.
package com.cognos.CAM_AAA.authentication;

public class SystemRecoverableException extends Exception {
}
