/*
 * Represents one logged-on session. init opens a JDBC connection, applies the driver's database
 * properties, builds the Account for the given user and fills the group list through MXUtil. The
 * connection stays open for the whole session until destroy closes it. generateTrustedCredential
 * reads the account, so init must have succeeded before it is called.
 */
import com.cognos.CAM_AAA.authentication.IBiBusHeader2;
import com.cognos.CAM_AAA.authentication.ICredential;
import com.cognos.CAM_AAA.authentication.IGroup;
import com.cognos.CAM_AAA.authentication.INamespace;
import com.cognos.CAM_AAA.authentication.IVisa;
import com.cognos.CAM_AAA.authentication.UnrecoverableException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

public class MXVisa implements IVisa {

    private Account account = null;
    private Vector groups = new Vector();
    private Connection connection = null;

    // open the session's connection and load the user's account and groups
    public void init(INamespace namespace, String connectionString, String userName, String password,
            MXDriver driver, log4jLoader log) throws UnrecoverableException {
        try {
            // Connects as the configured database user, taken from the first element of the
            // driver's user name and password arrays, not as the user who is logging on.
            connection = driver.getConnection(connectionString, MXDriver.getUserName()[0], MXDriver.getPassword()[0]);
            MXUtil.setDBProperties(connection, driver);
            account = MXUtil.createAccount(userName, this, driver, connection, namespace);
            MXUtil.updateMembership(driver, connection, this);
        } catch (SQLException e) {
            log.info("Error: " + e.toString());
            throw new UnrecoverableException("Connection Error",
                    "Database connection failure. Reason: " + MXDriver.getSqlExceptionDetails(e));
        }
    }

    public ICredential generateTrustedCredential(IBiBusHeader2 bibusHeader) throws UnrecoverableException {
        Credential credential = new Credential();
        // The credential carries only the account's user name, under the key username; the bibus
        // header is not read.
        credential.addCredentialValue("username", account.getUserName());
        return credential;
    }

    public Account getAccount() {
        return account;
    }

    public IGroup[] getGroups() {
        return (IGroup[]) groups.toArray(new IGroup[groups.size()]);
    }

    public void addGroup(Group group) {
        groups.add(group);
    }

    public Connection getConnection() {
        return connection;
    }

    public void destroy() throws SQLException {
        // The connection is null only when init never reached the connect step.
        if (connection != null) {
            connection.close();
        }
    }
}
