// Stand-in for the database-configuration tool's multitenant menu handler; the stand-in database has no tenants.
package psdi.dbmanage.statement;

public class MenuModelMT {

	public MenuModelMT(ChangeStatement se, String wherePut, String posParam) {
		throw new UnsupportedOperationException("The database has no tenants.");
	}

	public MenuModelMT(ChangeStatement se) {
		throw new UnsupportedOperationException("The database has no tenants.");
	}
}
