// Stands in for the asset server's remote interface of the set of GL components.
package psdi.app.financial;

import java.rmi.RemoteException;

import psdi.mbo.GLFormat;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface GLComponentsSetRemote extends MboSetRemote
{
	public void findValidComponents(int segment, String[] segmentValues, boolean exactMatch, boolean fromCOA, String orgId) throws MXException, RemoteException;

	public GLFormat getGLFormat(String orgId) throws MXException, RemoteException;
}
