/*
 * Each status test translates STATUS to its internal value and compares it with one code, so a
 * record holding a synonym of APPR or INPRG still passes.
 */
package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A purchase order; its status tests read STATUS through the POSTATUS synonyms.
 */
public class PO extends Mbo implements PORemote
{
	public PO(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	public boolean isPOStatusAPPR() throws RemoteException, MXException
	{
		// The literal goes first, so a null internal value gives false instead of an exception.
		return "APPR".equals(getTranslator().toInternalString("POSTATUS", getString("STATUS"), this));
	}

	public boolean isPOStatusINPRG() throws RemoteException, MXException
	{
		return "INPRG".equals(getTranslator().toInternalString("POSTATUS", getString("STATUS"), this));
	}
}
