package psdi.app.kpi;

import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * Gives the value of a variable named in a KPI template query.
 */
public interface KPIVariableResolver
{
	/**
	 * A null result means the variable is undefined; KPIService then raises undefinedvariable.
	 */
	public VariableData getVariableData(String variable) throws MXException, RemoteException;

	public interface VariableData
	{
		public String getValue() throws MXException, RemoteException;
	}
}
