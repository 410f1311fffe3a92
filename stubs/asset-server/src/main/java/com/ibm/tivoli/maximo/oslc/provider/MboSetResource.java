// Stands in for the asset server's set kept between OSLC requests.
package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;

import psdi.util.MXException;

public interface MboSetResource
{
	public void cleanUpCallBack() throws MXException, RemoteException;
}
