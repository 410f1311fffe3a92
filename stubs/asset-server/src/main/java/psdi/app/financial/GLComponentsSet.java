// Stands in for the asset server's set of GL components (GLCOMPONENTS): the values of each account segment.
package psdi.app.financial;

import java.rmi.RemoteException;

import psdi.mbo.GLFormat;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class GLComponentsSet extends MboSet implements GLComponentsSetRemote
{
	public GLComponentsSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	// Limits the set to the active components of the segment; each value chosen before it must be an active
	// component of its own segment (from the chart of accounts, also one of its accounts).
	public void findValidComponents(int segment, String[] segmentValues, boolean exactMatch, boolean fromCOA, String orgId) throws MXException, RemoteException
	{
		for (int i = 0; i < segment && segmentValues != null && i < segmentValues.length; i++)
		{
			String v = segmentValues[i];
			if (v == null || v.length() == 0)
				continue;
			if (MXServer.getMXServer().queryString("select compvalue from glcomponents where glorder = ? and compvalue = ? and orgid = ? and active = 1", Integer.toString(i), v, orgId) == null)
				throw new MXApplicationException("financial", "InvalidGLComponent", new Object[] { v });
		}
		SqlFormat sqf = new SqlFormat("glorder = :1 and orgid = :2 and active = 1");
		sqf.setObject(1, "GLCOMPONENTS", "GLORDER", Integer.toString(segment));
		sqf.setObject(2, "GLCOMPONENTS", "ORGID", orgId);
		setWhere(sqf.format());
		reset();
	}

	public GLFormat getGLFormat(String orgId) throws MXException, RemoteException
	{
		return new GLFormat(new String[0], orgId);
	}
}
