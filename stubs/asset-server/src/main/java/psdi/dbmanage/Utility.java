// Stand-in for the database-configuration tool's trace helper.
package psdi.dbmanage;

import org.apache.log4j.Logger;

public class Utility {

	public static void trace(String message) {
		Logger.getLogger("scriptapp").debug(message);
	}
}
