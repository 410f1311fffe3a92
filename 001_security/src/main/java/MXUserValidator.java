/*
 * Authenticates a login in a fixed order: validate opens a JDBC connection with the first
 * credentials MXDriver.driver supplies, prepares the session through MXUtil.setDBProperties, and
 * reads a REST base URL from maxpropvalue. submit then sends the username and password to that
 * URL. Only if the server answers HTTP 200 is the userid looked up in maxuser by login ID and kept
 * in the userID field for getUserID. Database failures and rejected logins leave as
 * UnrecoverableException, and the connection is closed in finally whatever happens.
 */
import com.cognos.CAM_AAA.authentication.UnrecoverableException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 
 * Class validating user login does entirely using the MAX Web Service interface
 * 
 */
public class MXUserValidator
{
    /**
     * Set only by a validate call that gets past submit; stays null before that, and becomes null
     * if no maxuser row matches the login ID.
     */
    private String userID = null;
   

    /**
     * gets the MAXRESTURL from the MAXPROPVALUE table
     * 
     * @param con - jdbc connection
     * @return  - string url
     * @throws SQLException
     */
    public String getMXRestURL(Connection con, log4jLoader log4j)
    throws UnrecoverableException, SQLException {

        Statement stmt = null;
        ResultSet rs = null;
        String mxresturl = null;
        
        try {
            String query = "select propvalue from maxpropvalue where propname = 'mxe.report.cognos.maxappurl'";

            stmt = con.createStatement();
            rs = stmt.executeQuery(query);
            
            // If several rows match, the last one read wins; with no row the method returns null.
            while ( rs.next() ) {
                mxresturl = rs.getString("propvalue");
                log4j.info("getMXRestURL: value - "+mxresturl);
            }
            rs.close();
            stmt.close();	

        }
        catch (SQLException e )
        {
            log4j.info("Error: "+e.toString());
            log4j.info("Message: "+e.getMessage());
            throw new UnrecoverableException("Connection Error",
                    "Database connection failure. Reason: " + MXDriver.getSqlExceptionDetails(e));
        }
        finally
        {
            // Runs on both paths, so the statement is also closed when the query throws; on
            // success it was already closed above.
            if (stmt != null) {
                stmt.close();
            }
        }

        return mxresturl;
    }

    
    public String getMXUserID(Connection con, String loginID, log4jLoader log4j)
            throws UnrecoverableException, SQLException {

        PreparedStatement stmt = null;
        ResultSet rs = null;
        String userID = null;

        try {
            // The login ID is bound as a parameter, so it never becomes part of the SQL text.
            String query = "select userid from maxuser where loginid = ?";

            stmt = con.prepareStatement(query);
            stmt.setString(1, loginID);
            rs = stmt.executeQuery();

            // Same rule as the URL lookup: the last matching row wins, and no match returns null.
            while ( rs.next() ) {
                userID = rs.getString("userid");
                log4j.info("getMXUserID: value - "+userID);
            }
            rs.close();
            stmt.close();

        }
        catch (SQLException e )
        {
            log4j.info("Error: "+e.toString());
            log4j.info("Message: "+e.getMessage());
            throw new UnrecoverableException("Connection Error",
                    "Database connection failure. Reason: " + MXDriver.getSqlExceptionDetails(e));
        }
        finally
        {
            if (stmt != null) {
                stmt.close();
            }
        }

        return userID;
    }
    

    /**
     * username/password validation ...
     * 
     * The credentials are passed to the Maximo REST interface as the _lid and _lpwd
     * URL parameters; any response other than HTTP 200 is treated as a failed login.
     * 
     * @param username
     * @param password
     * @param mxrestserver
     */
    public void submit( String username, String password, String mxrestserver)
    throws IOException, UnrecoverableException
    {
        try {
        	log4jLoader log4j = new log4jLoader();

        	// Each credential is URL-encoded as UTF-8 so characters such as & or spaces cannot
        	// split the query string; for example "a&b" becomes "a%26b".
        	URL maxRestURL = new URL(mxrestserver+"/rest/mbo/report?_lid="+URLEncoder.encode(username, "UTF-8")+"&_lpwd="+URLEncoder.encode(password, "UTF-8")+"&_keys=true&_maxItems=1");
        	
        
        	HttpURLConnection connection = (HttpURLConnection) maxRestURL.openConnection();
        
        	connection.setDoInput(true);
        	connection.setDoOutput(true);
        	connection.setUseCaches(false);
        	connection.setRequestProperty("Content-Type","application/x-www-form-urlencode");
        
        
        	connection.connect();
        	// Only the status code decides the outcome; the response body is never read.
        	int code = connection.getResponseCode();
        
        	connection.disconnect();
        
        
        	// A 400 or 401 raises the same exception and message as any other non-200 code; only
        	// the first logged line differs.
        	if (code == 400) { 
        		log4j.info("Error 400: User Denied"); 
        		log4j.info("User Authentication Failure. Reason: Invalid Credentials");
        		throw new UnrecoverableException("Invalid Username/Password Combination",
        				"User Authentication Failure. Reason: Invalid Credentials");
        	}
        	if (code == 401) { 
        		log4j.info("Error 401: User Denied"); 
        		log4j.info("User Authentication Failure. Reason: Invalid Credentials");
        		throw new UnrecoverableException("Invalid Username/Password Combination",
        				"User Authentication Failure. Reason: Invalid Credentials");
        	}
        	// Any status other than 200, for example 302 or 500, counts as a rejected login.
        	if(code != 200) { 
        		log4j.info("User Denied");
        		log4j.info("User Authentication Failure. Reason: Invalid Credentials");
        		throw new UnrecoverableException("Invalid Username/Password Combination",
        				"User Authentication Failure. Reason: Invalid Credentials");
        	}
        	else { 
        		log4j.info("User Authorized");
        	}
             
        } catch (IOException e) {
        	// Connection failures, malformed URLs and encoding errors all arrive here as
        	// IOException and leave as UnrecoverableException, so submit never actually throws
        	// IOException and callers cannot tell a network problem from bad credentials.
        	System.out.println("UNAUTHORIZED USER: "+ username);
        	throw new UnrecoverableException("Invalid Username/Password Combination",
                    "User Authentication Failure. Reason: Unauthorized User");
        } catch (UnrecoverableException e) {
        	// Re-wraps the status-code exceptions thrown above, so every rejection leaves with the
        	// same "Invalid Credentials" reason.
        	System.out.println("Unrecoverable Exception: "+ username);
        	throw new UnrecoverableException("Invalid Username/Password Combination",
        			"User Authentication Failure. Reason: Invalid Credentials");
        }
    }
    

    
    
    /*
     *  validate the user against maximo
     */
    public void validate(MXCSP provider, String connectstr, String username,
    		String password, MXDriver driver, log4jLoader log4j)
    throws UnrecoverableException, IOException, SQLException
    {
        log4j.info("MXUserValidator validate Method");
        log4j.info("connectionString: "+connectstr);

        Connection con = null;
        try
        {
			String mxresturl = null;

			// Only the first entry of each array is used, trimmed of surrounding whitespace before
			// connecting.
			String[] dbUserName = MXDriver.driver.getUserName();
			String[] dbPassword = MXDriver.driver.getPassword();
			con = MXDriver.driver.getConnection(connectstr, dbUserName[0].trim(), dbPassword[0].trim());
		
			// This must run before the lookups, because on Oracle and DB2 it sets the session's
			// current schema to the configured owner, which the unqualified table names in the
			// queries depend on.
			MXUtil.setDBProperties(con,MXDriver.driver);
		
			// look up the Maximo REST base URL ...
			mxresturl = this.getMXRestURL(con, log4j);
			// submit throws on any rejection, so the user ID lookup that follows runs only for
			// credentials the server accepted.
			log4j.info("mxresturl: "+mxresturl);
			
			
			// then submit a request to the maximo backend with the users credentials ...
			submit(username, password, mxresturl);
			
			
			// user has been verified, retrieve the user info ....
			this.setUserID( this.getMXUserID(con,username,log4j) );
			
        }
        catch (SQLException e )
        {
        	log4j.info("MXUserValidator SQL Exception: "+e.toString());
        	// Covers SQLExceptions from getConnection and setDBProperties; the two lookup methods
        	// already convert their own.
        	throw new UnrecoverableException("Connection Error",
        			"Database connection failure. Reason: " + MXDriver.getSqlExceptionDetails(e));
        }
        catch (IOException e ) {
        	log4j.info("MXUserValidator IO Exception: "+e.toString());
        	throw e;
        }
        finally
        {
        	// Runs after success and after every failure, including a rejection from submit, so
        	// the connection is closed on every path.
        	if (con != null) {
        		con.close();
        	}
        }
    }
    
    /**
    *  Stores the Maximo UserID ....
    */
  public void setUserID(String userID) {
      this.userID = userID;
  }

    
    public String getUserID() {
        return this.userID;
 }


}
