// Stands in for the reporting server's authentication API: the header of a request.
package com.cognos.CAM_AAA.authentication;

public interface IBiBusHeader {
}
