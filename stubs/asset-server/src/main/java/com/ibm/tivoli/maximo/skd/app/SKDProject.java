// Stands in for the asset server's scheduler project: its calendar (CALNUM) and shifts (SHIFTNUM, a comma list).
package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class SKDProject extends Mbo
{
	public SKDProject(MboSet ms) throws RemoteException
	{
		super(ms);
	}
}
