/*
 * Authentication namespace provider backed by a relational database reached through the shared
 * MXDriver. init must run first: it reads a properties file, optionally decrypts the database user
 * and password, stores them on the static driver, checks the URL and keeps it for later calls.
 * logon tries, in order, a trusted username credential, a token sent as a form field or stored
 * credential, and a user/password pair from its own logon prompt. The first that succeeds yields
 * an MXVisa; otherwise it throws a prompt. search turns a single-step query into a where clause
 * run over the visa's connection.
 */
import com.cognos.CAM_AAA.authentication.HiddenDisplayObject;
import com.cognos.CAM_AAA.authentication.IBiBusHeader;
import com.cognos.CAM_AAA.authentication.IBiBusHeader2;
import com.cognos.CAM_AAA.authentication.INamespaceAuthenticationProvider2;
import com.cognos.CAM_AAA.authentication.INamespaceConfiguration;
import com.cognos.CAM_AAA.authentication.IQuery;
import com.cognos.CAM_AAA.authentication.IQueryResult;
import com.cognos.CAM_AAA.authentication.ISearchExpression;
import com.cognos.CAM_AAA.authentication.ISearchFilter;
import com.cognos.CAM_AAA.authentication.ISearchStep;
import com.cognos.CAM_AAA.authentication.IVisa;
import com.cognos.CAM_AAA.authentication.QueryResult;
import com.cognos.CAM_AAA.authentication.ReadOnlyDisplayObject;
import com.cognos.CAM_AAA.authentication.SystemRecoverableException;
import com.cognos.CAM_AAA.authentication.TextDisplayObject;
import com.cognos.CAM_AAA.authentication.TextNoEchoDisplayObject;
import com.cognos.CAM_AAA.authentication.UnrecoverableException;
import com.cognos.CAM_AAA.authentication.UserRecoverableException;
import com.ibm.tivoli.maximo.report.script.security.Symetric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Properties;

public class MXCSP extends Namespace implements INamespaceAuthenticationProvider2 {
	/**
	 * Database URL, stored by init only after the connection check passes; logon and createVisa
	 * read it, so they depend on init having completed.
	 */
	private String connectionString;
	/**
	 * Protocol name for the token check's SSL context.
	 */
	private String sslProtocol;
	log4jLoader log = new log4jLoader();
	/**
	 * The setters called through driverObj.driver are static, so the user name, password and
	 * schema owner they store are shared by every MXCSP instance in the class loader.
	 */
	MXDriver driverObj = new MXDriver();

	// init UDS NamespaceConfiguration passes to
	// INamespaceAuthenticationProvider2
	public void init(INamespaceConfiguration config)
			throws UnrecoverableException {
		super.init(config);
		String userID = "", pass = "", driver = "", schemaOwner = "", url = "";
		addName(Locale.getDefault(), config.getDisplayName());

		try {
			log.info("MXCSP INIT Method");

			// load properties
			Properties props = loadProperties(config);
			userID = props.getProperty("maximoDataSource.username");
			pass = props.getProperty("maximoDataSource.password");

			// check if encrypted
			if (isEncrypted(props)) {
				// decrypt the credentials
				log.info("Encrypted Properties for Username and Password are being used");

				// call the decryption method using username and password from
				// the property file
				userID = Symetric.DESEDE.decrypt(userID);
				pass = Symetric.DESEDE.decrypt(pass);
			}

			driver = props.getProperty("maximoDataSource.driver");
			url = props.getProperty("maximoDataSource.url");
			schemaOwner = props.getProperty("maximoDataSource.schemaowner");

			// if not set, default to TLSv1.2
			sslProtocol = props.getProperty(
					"maximoDataSource.sslprotocol", "TLSv1.2");

			// set them using current API
			driverObj.driver.setDriver(driver);
			driverObj.driver.setUserName(userID);
			driverObj.driver.setPassword(pass);

			// MXDriver rethrows only SQLExceptions whose vendor error code is 0; any other
			// SQLException is ignored there and init carries on.
			checkDbConnection(url);
			driverObj.driver.setSchemaOwner(schemaOwner);
			connectionString = url;

			log.info("driver: " + driver);
			log.info("schema owner: " + schemaOwner);
			log.info("url: " + url);
			log.info("userid: " + userID);
		} catch (Exception e) {
			e.printStackTrace();
			log.info("Provider initilization failure. Reason: "
					+ e.toString());
			throw new UnrecoverableException("Configuration Error",
					"Provider initialization failure. Reason: "
							+ e.toString());
		}

	}

	/**
	 * Builds the path as install location plus "/configuration" plus the file name, e.g. "/opt/x"
	 * gives "/opt/x/configuration/mxcognosdatasources.properties". A missing file throws
	 * FileNotFoundException to init. The stream is closed in the finally block even when load
	 * fails.
	 */
	Properties loadProperties(INamespaceConfiguration config) throws IOException {
		Properties props = null;

		String confPath = config.getInstallLocation()
				+ "/configuration";
		log.info("properties path: " + confPath);
		File propertiesFile = new File(confPath, getPropertiesFileName());
		props = new Properties();
		FileInputStream in = new FileInputStream(propertiesFile);
		try {
			props.load(in);
		} finally {
			in.close();
		}

		return props;
	}

	/**
	 * A subclass overriding this changes which file loadProperties opens.
	 */
	String getPropertiesFileName() {
		return "mxcognosdatasources.properties";
	}

	void checkDbConnection(String url) throws SQLException {
		driverObj.driver.checkDbConnection(url);
	}

	boolean isEncrypted(Properties props) {
		return "true".equalsIgnoreCase(props
				.getProperty("maximoDataSource.encrypted"));
	}

	/**
	 * Produces the detail text for a UserRecoverableException: the exception class name, each of
	 * its messages on its own line, a blank line, then the stack trace.
	 */
	private static String getErrorDetails(UnrecoverableException ue) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		ps.println(ue.getClass().getName() + " : ");
		String[] messages = ue.getMessages();
		for (int i = 0; i < messages.length; i++)
			ps.println(messages[i]);
		ps.println();
		ue.printStackTrace(ps);
		ps.close();
		return baos.toString();
	}

	public IVisa logon(IBiBusHeader2 bibusHeader)
			throws UserRecoverableException, SystemRecoverableException,
			UnrecoverableException {
		String userid = null;
		String[] mxtoken = null;
		String[] authenticationURL = null;
		try {
			String[] trustedUser = null;

			log.info("checking for trusted credential");
			trustedUser = bibusHeader
				.getTrustedCredentialValue("username");
			// Only the first value is consulted; an array whose first element is null falls
			// through to the token checks.
			if (trustedUser != null && trustedUser[0] != null) {
				// get userid
				userid = trustedUser[0];
				log.info("username " + userid
						+ " found with getTrustedCredentialValue");
			}

			// check validity of user if userid is not null
			if (userid != null) {
				// A trusted username is accepted without any further check and the visa gets a
				// null password.
				return createVisa(userid, null, bibusHeader); // create and
				// return visa
				// object
			}
			log.info("user not found using getTrustedCredential");

			// Determin if we were launched from maximo
			String[] ctoken = null;
			ctoken = bibusHeader
					.getFormFieldValue("__mxtoken");
			// A token in the form fields takes precedence; the stored credential is consulted only
			// when no form token exists.
			if (ctoken != null ) {
				log.info("Token found while launching from Maximo.");
				// get userid and authentication URL
				trustedUser = bibusHeader.getFormFieldValue("__userid");
				// This UserRecoverableException passes unchanged through the outer catch, so the
				// caller sees this message.
				if (trustedUser == null || trustedUser[0] == null) {
					log.info("Maxtoken found without user name.");
					throw new UserRecoverableException("You can only access this namespace from a valid Maximo session.",
							"Maximo authentication URL is required.");
				}
				authenticationURL = bibusHeader
						.getFormFieldValue("__authenticationURL");
				userid = trustedUser[0];
				mxtoken = ctoken;
			} else {
				log.info("check for published token");

				ctoken = bibusHeader
					.getCredentialValue("__mxtoken");
				if (ctoken != null) {
					log.info("Token found while publishing.");
					// get userid and authentication URL
					trustedUser = bibusHeader
						.getCredentialValue("__userid");
					if (trustedUser == null || trustedUser[0] == null) {
						log.info("Maxtoken found without user name.");
						throw new UserRecoverableException("You can only access this namespace from a valid Maximo session.",
							"Maximo authentication URL is required.");
					}
					authenticationURL = bibusHeader
						.getCredentialValue("__authenticationURL");
					userid = trustedUser[0];
					mxtoken = ctoken;
				} else {
					log.info("mxtoken from publish is null");
				}
			}
			if (mxtoken != null) {
				// The supplied URL is only checked for presence; validation uses the URL read from
				// the provider's own database.
				if (authenticationURL == null || authenticationURL[0] == null) {
					log.info("Error: Maximo authentication url is null, cannot authenticate the maximo user.");
					throw new UserRecoverableException("You can only access this namespace from a valid Maximo session.",
						"Maximo authentication URL is required.");
				}

				try {
					// the token is checked at the asset server of this provider's database, not the caller's address
					String maxURL;
					// Opened with the user and password that init stored, and closed in the
					// finally block once the REST URL has been read.
					Connection con = driverObj.driver.getConnection(connectionString,
							MXDriver.getUserName()[0], MXDriver.getPassword()[0]);
					try {
						MXUtil.setDBProperties(con, driverObj.driver);
						maxURL = new MXUserValidator().getMXRestURL(con, log);
					} finally {
						con.close();
					}
					log.info("Attempting to validate token using Maximo authentication URL: "
						+ maxURL + ", user: " + userid);
					MXTokenValidator validator = new MXTokenValidator();
					// postIt returns false on any I/O or SSL setup error, so network failures also
					// reject the token.
					if (validator.postIt(userid, mxtoken[0], maxURL, sslProtocol)) {
						log.info("Token validation successful");
						return createVisa(userid, null, bibusHeader);
					}
						log.info("Token validation failed");
						throw new UserRecoverableException("You can only access this namespace from a valid Maximo session.",
							"The provided credentials are invalid.");
				} catch (Exception e) {
						log.info("Token validation failed");
						log.info("Error: " + e.toString());
						throw new UserRecoverableException("You can only access this namespace from a valid Maximo session.",
							"The provided credentials are invalid.");
				}
			}

			// Determin if we were launched from Cognos
			String[] username1 = null;
			String[] mxtoken1 = null;
			String[] password1 = null;
			String pass = null;
			// get the cognos user info and validate
			mxtoken1 = bibusHeader.getFormFieldValue("mxtoken1");
			// "cognosapp" is the hidden value that generateAndThrowExceptionForLogonPrompt adds,
			// so only submissions of that prompt reach password validation.
			if (mxtoken1 != null && mxtoken1[0] != null && mxtoken1[0].equals("cognosapp")) {
				username1 = bibusHeader.getFormFieldValue("username1");
				if (null != username1 && null != username1[0]) {
					// A missing field leaves userid or pass null, and that null is passed to
					// validate; present values are trimmed, e.g. " jdoe " becomes "jdoe".
					userid = username1[0].trim();
				}
				password1 = bibusHeader.getFormFieldValue("password1");
				if (null != password1 && null != password1[0]) {
					pass = password1[0].trim();
				}
				try {
					MXUserValidator userObj = new MXUserValidator();
					userObj.validate(this, connectionString, userid, pass, driverObj, log);
					log.info("User validation successful");

					// The visa's user id is the validator's value upper-cased, e.g. "jdoe" becomes
					// "JDOE".
					return createVisa(userObj.getUserID().toUpperCase(), null, bibusHeader);
				} catch (UnrecoverableException ue) {
					String detailedErrorMessage = getErrorDetails(ue);
					log.info("Error occurred during user authentication: " + ue.toString());
					throw new UserRecoverableException("The provided credentials are invalid.",
						detailedErrorMessage);
				} catch (Exception e) {
					log.info("Error occurred during user authentication: " + e.toString());
				}
			}
			// no usable credentials were supplied, prompt for logon
			generateAndThrowExceptionForLogonPrompt(null);
		} catch (UserRecoverableException ure) {
			throw ure;
		} catch (UnrecoverableException ue) {
			String detailedErrorMessage = getErrorDetails(ue);
			throw new UserRecoverableException("The provided credentials are invalid.",
				detailedErrorMessage);
		} catch (Exception e) {
			log.info("Unexpected error occurred: " + e.toString());
			throw new UserRecoverableException("Authentication failed.",
				"Contact your system administrator.");
		}
		log.info("Authentication failed. Contact support for assistance.");
		return null;
	}

	/**
	 * Initialises the visa with this provider, the stored URL and the shared driver, then has it
	 * add a trusted credential to the header; an UnrecoverableException from either step
	 * propagates to the caller.
	 */
	MXVisa createVisa(String userid, String pass, IBiBusHeader2 bibusHeader) throws UnrecoverableException {
		log.info("Creating Visa...");
		MXVisa visa = new MXVisa();
		visa.init(this, connectionString, userid, pass, driverObj, log);
		visa.generateTrustedCredential(bibusHeader);
		log.info("Visa Created!");
		return visa;
	}

	/**
	 * Never throws: a failed cast or a failing destroy is only logged.
	 */
	public void logoff(IVisa visa, IBiBusHeader header) {

		MXVisa vv = null;
		try {
			vv = (MXVisa)visa;
			vv.destroy();

		} catch (Exception e) {
			log.info("Error: " + e.toString());
			e.printStackTrace();
		}

	}

	public IQueryResult search(IVisa visa, IQuery query)
			throws UnrecoverableException {

		MXVisa v = (MXVisa)visa;
		QueryResult queryResult = new QueryResult();
		try {
			ISearchExpression exp = query.getSearchExpression();

			String targetID = exp.getObjectID();

			ISearchStep[] steps = exp.getSteps();

			// Exactly one step is accepted; zero steps is rejected the same way as several.
			if (steps.length != 1) {
				// only support the case with searching single step.
				throw new UnrecoverableException(
						"Internal Error",
						"Invalid search expression. Multiple steps is not supported for this namespace.");
			}

			StringBuffer whereClause = new StringBuffer();
			int axis = steps[0].getAxis();
			ISearchFilter filter = steps[0].getPredicate();

			// Axis values 5 and 7 share one branch: with no target both check the namespace
			// itself, and 7 stops there while 5 also adds the filter's SQL condition.
			switch (axis) {
				case 5:
				case 7: {
					if (targetID == null) {
						// root node
						if (filter == null || matchesFilter(filter)) {
							// we satisfied the filter.
							queryResult.addObject(this);
						}
						if (axis == 7) {
							// we don't search descendants.
							return queryResult;
						}
						whereClause.append(MXUtil.getSqlCondition(filter));
					}
					else if (targetID.startsWith("u:") &&
							 targetID.equals(v.getAccount().getObjectID())) {

						if (filter != null) {
							if (!matchesFilter(filter)) {
								return queryResult;
							}
						}
						queryResult.addObject(v.getAccount());
						return queryResult;
					}
					else if (targetID.startsWith("u:") ||
							targetID.startsWith("g:")) {
						String whereString = targetID.substring(2);
						whereClause.append(MXUtil.getSqlCondition(filter));
						if (whereClause.length() > 0) {
							whereClause.append(" AND ");
						}
						if (targetID.startsWith("u:")) {
							whereClause.append("uid" + " = " + whereString);
						}
						else if (targetID.startsWith("g:")) {
							whereClause.append("gid" + " = " + whereString);
						}
					}
					break;
				}
				default: {
					whereClause.append(MXUtil.getSqlCondition(filter));
					break;
				}
			}
			// The where clause may be empty, for example for the root with no filter.
			MXUtil.query(driverObj.driver,
					v.getConnection(),
					whereClause.toString(),
					query.getQueryOption(),
					query.getProperties(),
					query.getSortProperties(),
					queryResult,
					this);
		} catch (UnrecoverableException e) {
			log.info("Error: " + e.toString());
			throw e;
		} catch (Exception e) {
			log.info("Error: " + e.toString());
			e.printStackTrace();
			throw new UnrecoverableException("Internal Error",
					"Search failure. Reason: " + e.toString());
		}
		return queryResult;
	}

	/**
	 * The field names username1, password1 and mxtoken1 match what logon reads, so a submitted
	 * prompt is recognised on the next call. This method always throws.
	 */
	private void generateAndThrowExceptionForLogonPrompt(String errorMsg)
			throws UserRecoverableException {
		// Format Logon Prompt
		UserRecoverableException ure = new UserRecoverableException(
				"Please type your credentials for authentication.", errorMsg);
		ReadOnlyDisplayObject namespace = new ReadOnlyDisplayObject(
				"Namespace:", "CAMNamespaceDisplayName",
				getName(Locale.getDefault()));
		TextDisplayObject user = new TextDisplayObject("User ID:", "username1");
		TextNoEchoDisplayObject pass = new TextNoEchoDisplayObject("Password:",
				"password1");
		// hidden marker field identifying a submitted logon prompt
		HiddenDisplayObject dummyObj = new HiddenDisplayObject("mxtoken1", "cognosapp");
		ure.addDisplayObject(namespace);
		ure.addDisplayObject(user);
		ure.addDisplayObject(pass);
		ure.addDisplayObject(dummyObj);
		throw ure;
	}
}
