// Stand-in for the integrity checker's repair of a reported problem.
package com.ibm.tivoli.maximo.integrity;

import java.sql.SQLException;

public interface Repair {

	void repair() throws SQLException;
}
