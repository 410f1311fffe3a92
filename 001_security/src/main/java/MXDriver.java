/*
 * JDBC helpers around a single shared instance: they load a driver class, check or open
 * connections, and run statements. The database user, password, schema owner and type are static
 * fields. Because they are static, values that MXCSP stores through any instance are seen by every
 * caller in the class loader.
 */
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

// Maximo database connection is done via JDBC
public class MXDriver {

	protected static MXDriver driver = new MXDriver();

	/**
	 * These are one-element arrays: the getters return the array itself, the setters overwrite
	 * index 0, and callers read element 0.
	 */
	private static String[] dbUserName = new String[1];
	private static String[] dbPassword = new String[1];
	private static String schemaOwner = new String();

	private static String dbType = new String();

	// load the JDBC driver class by name
	public void setDriver(String driver) {
		// A driver class that cannot be loaded is only printed; the error appears later when a
		// connection is attempted.
		try {
			Class.forName(driver);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows the chain of linked exceptions and writes one line per exception, e.g. a chain of
	 * two gives two lines, each with its SQL state, error code and message.
	 */
	public static String getSqlExceptionDetails(SQLException ex) {
		StringBuffer details = new StringBuffer();
		for (SQLException se = ex; se != null; se = se.getNextException()) {
			details.append("SQL STATE: " + se.getSQLState());
			details.append("ERROR CODE: " + se.getErrorCode());
			details.append("MESSAGE: " + se.getMessage());
			details.append("\n");
		}
		return details.toString();
	}

	public void checkDbConnection(String url) throws SQLException {
		try {

			// Connects with the URL alone, with no user or password, and closes at once. Only an
			// SQLException with error code 0 is rethrown; all others are ignored.
			DriverManager.getConnection(url).close();
		}
		catch (SQLException se) {
			if (se.getErrorCode() == 0) {
				throw se;
			}
		}
	}

	public Connection getConnection(String url, String userName, String password) throws SQLException {
		return DriverManager.getConnection(url, userName, password);
	}

	/**
	 * Row 0 holds the column names and each later row holds the column values as strings. For
	 * example, columns A and B with one row (1, 2) give [[A, B], [1, 2]]. Closing the statement in
	 * the finally block also releases its result set.
	 */
	public Vector query(Connection con, String sql) throws SQLException {

		Vector result = new Vector();

		Statement stmt = con.createStatement();
		try {

			ResultSet rs = stmt.executeQuery(sql);

			ResultSetMetaData md = rs.getMetaData();

			Vector firstRow = new Vector();
			for (int i=1;i<=md.getColumnCount();i++) {
				firstRow.add(md.getColumnName(i));
			}
			result.add(firstRow);
			while (rs.next()) {
				Vector row = new Vector();
				for (int i=1;i<=md.getColumnCount();i++) {
					row.add(rs.getString(i));
				}
				result.add(row);
			}

		} finally {
			stmt.close();
		}

		return result;
	}

	public void execute(Connection con, String sql) throws SQLException {

		Statement stmt = con.createStatement();
		try {
			stmt.execute(sql);
		} finally {
			stmt.close();
		}

	}

	public void dumpData(Vector result, PrintStream stream) {
		for (int i=0;i<result.size();i++) {
			Vector row = (Vector)result.elementAt(i);
			for (int j=0;j<row.size();j++) {
				stream.print("\t" + row.elementAt(j));
			}
			stream.println();
		}
	}

	public static String[] getUserName() {
		return dbUserName;
	}

	public static void setUserName(String userName) {
		dbUserName[0] = userName;
	}

	public static String[] getPassword() {
		return dbPassword;
	}

	public static void setPassword(String password) {
		dbPassword[0] = password;
	}

	public static String getSchemaOwner() {
		return schemaOwner;
	}

	public static void setSchemaOwner(String schemaOwner) {
		MXDriver.schemaOwner = schemaOwner;
	}

	public static String getDBType() {
		return dbType;
	}

	public static void setDBType(String dbType) {
		MXDriver.dbType = dbType;
	}


}
