// Stands in for the asset server's field class base: hooks that run when a value is set.
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

public class MboValueAdapter
{
	private MboValue mbv;

	public MboValueAdapter(MboValue mbv)
	{
		this.mbv = mbv;
	}

	public MboValue getMboValue()
	{
		return mbv;
	}

	public MboValue getMboValue(String attributeName) throws MXException, RemoteException
	{
		return mbv.getMbo().getMboValue(attributeName);
	}

	public void init() throws MXException, RemoteException
	{
	}

	public void initValue() throws MXException, RemoteException
	{
	}

	public void validate() throws MXException, RemoteException
	{
	}

	public void action() throws MXException, RemoteException
	{
	}

	public Translate getTranslator()
	{
		return new Translate();
	}

	// The applications a link from this value opens; a plain field links to none.
	public String[] getAppLink() throws MXException, RemoteException
	{
		return null;
	}

	public MboSetRemote getList() throws MXException, RemoteException
	{
		return null;
	}
}
