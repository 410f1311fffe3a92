// Stand-in for the integrity checker's tenant of a multitenant database.
package com.ibm.tivoli.maximo.integrity;

public class Tenant {
	private final int tenantID;

	public Tenant(int tenantID) {
		this.tenantID = tenantID;
	}

	public int getTenantID() {
		return tenantID;
	}
}
