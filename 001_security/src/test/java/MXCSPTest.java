/*
 * Tests the MXCSP authentication provider end to end against an in-memory H2 database and a local
 * asset server. setUp writes a users file for the server and loads the schema script. It then
 * seeds users, groups, memberships, person locales and the property holding the server's URL, and
 * builds one shared provider from a datasource properties file. Helpers build logon headers from
 * kind:name and value pairs, run searches and join object IDs for comparison. The tests cover
 * configuration errors, trusted, token and password logons, locale lookup, search filters and
 * paging, logoff, encryption and concurrent cipher use.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import assetserver.AssetServer;
import com.cognos.CAM_AAA.authentication.BiBusHeader;
import com.cognos.CAM_AAA.authentication.DisplayObject;
import com.cognos.CAM_AAA.authentication.IAccount;
import com.cognos.CAM_AAA.authentication.IBaseClass;
import com.cognos.CAM_AAA.authentication.IGroup;
import com.cognos.CAM_AAA.authentication.ISearchFilter;
import com.cognos.CAM_AAA.authentication.NamespaceConfiguration;
import com.cognos.CAM_AAA.authentication.Query;
import com.cognos.CAM_AAA.authentication.SearchExpression;
import com.cognos.CAM_AAA.authentication.SearchFilterConditionalExpression;
import com.cognos.CAM_AAA.authentication.SearchFilterFunctionCall;
import com.cognos.CAM_AAA.authentication.SearchFilterRelationExpression;
import com.cognos.CAM_AAA.authentication.SearchStep;
import com.cognos.CAM_AAA.authentication.SortProperty;
import com.cognos.CAM_AAA.authentication.UnrecoverableException;
import com.cognos.CAM_AAA.authentication.UserRecoverableException;
import com.ibm.tivoli.maximo.report.script.security.Symetric;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MXCSPTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after the setup connection
	 * closes, so the provider still sees the seeded rows.
	 */
	static final String URL = "jdbc:h2:mem:mxcsptest;DB_CLOSE_DELAY=-1";

	/**
	 * One temporary directory, shared by all tests, holds the users file and each provider's
	 * configuration folder.
	 */
	@TempDir
	static Path dir;
	static HttpServer server;
	static String serverURL;
	static MXCSP csp;

	@BeforeAll
	static void setUp() throws Exception {
		Path users = dir.resolve("users.properties");
		// The users file has two password entries and a token entry for BOB. The & and + in
		// carol's password are characters with meaning in URL-encoded forms; the password logon
		// test uses them.
		Files.writeString(users, "alice=pw1\ncarol=p&w+1\ntoken.BOB=tok-b\n");
		// With port 0 the server picks a free port, which is read back into serverURL.
		server = AssetServer.start(0, users.toString());
		serverURL = "http://localhost:" + server.getAddress().getPort();

		Connection con = DriverManager.getConnection(URL, "maximo", "secret");
		con.createStatement().execute("runscript from 'classpath:maxdb.sql'");
		// The values come in pairs: three users with upper-case user IDs and lower-case login IDs.
		insert(con, "insert into maxuser (userid, loginid) values (?, ?)", "ALICE", "alice", "BOB", "bob", "CAROL", "carol");
		insert(con, "insert into maxgroup (groupname) values (?)", "ADMINS", "REPORTERS");
		insert(con, "insert into groupuser (userid, groupname) values (?, ?)",
				"ALICE", "ADMINS", "ALICE", "REPORTERS", "BOB", "REPORTERS");
		// DAVE has a person row with a numeric locale code but no maxuser row. CAROL has no person
		// row at all.
		insert(con, "insert into person (personid, locale) values (?, ?)", "ALICE", "de", "BOB", "fr", "DAVE", "1031");
		// Stores the asset server's URL as a database property; the token logon test shows the
		// provider checks tokens there.
		insert(con, "insert into maxpropvalue (propname, propvalue) values (?, ?)",
				"mxe.report.cognos.maxappurl", serverURL);
		con.close();

		// This is the shared provider used by the logon and search helpers; its configuration
		// lives under dir/plain.
		csp = init("plain", "org.h2.Driver", URL, "maximo", "secret", false);
	}

	@AfterAll
	static void tearDown() {
		server.stop(0);
	}

	static void insert(Connection con, String sql, String... values) throws Exception {
		PreparedStatement ps = con.prepareStatement(sql);
		// The statement's parameter count sets the row width, and values is consumed in chunks of
		// that size. For example, with 2 columns six values become three rows, so values must hold
		// a multiple of the count.
		int columns = ps.getParameterMetaData().getParameterCount();
		for (int i = 0; i < values.length; i += columns) {
			for (int c = 0; c < columns; c++) {
				ps.setString(c + 1, values[i + c]);
			}
			ps.executeUpdate();
		}
		ps.close();
	}

	static MXCSP init(String name, String driver, String url, String user, String password, boolean encrypted)
			throws Exception {
		// Each provider gets its own name/configuration folder, and dir/name is passed to it as
		// the third configuration argument.
		File conf = dir.resolve(name).resolve("configuration").toFile();
		conf.mkdirs();
		Properties props = new Properties();
		props.setProperty("maximoDataSource.driver", driver);
		props.setProperty("maximoDataSource.url", url);
		props.setProperty("maximoDataSource.username", user);
		props.setProperty("maximoDataSource.password", password);
		props.setProperty("maximoDataSource.schemaowner", "MAXIMO");
		props.setProperty("maximoDataSource.encrypted", String.valueOf(encrypted));
		props.store(Files.newOutputStream(conf.toPath().resolve("mxcognosdatasources.properties")), null);
		MXCSP provider = new MXCSP();
		// init records the user name, password and schema owner in MXDriver's static state. The
		// most recent init therefore decides what later assertions on MXDriver see.
		provider.init(new NamespaceConfiguration("MX", "Asset users", dir.resolve(name).toString()));
		return provider;
	}

	static MXVisa logon(String... fields) throws Exception {
		return logon(csp, fields);
	}

	static MXVisa logon(MXCSP provider, String... fields) throws Exception {
		BiBusHeader header = new BiBusHeader();
		// The fields come in pairs of a kind:name key and a value. trusted sets a trusted
		// credential value, credential sets a published credential value, and any other kind, such
		// as form, sets a form field. For example, ("trusted:username", "ALICE") sets the trusted
		// username to ALICE.
		for (int i = 0; i < fields.length; i += 2) {
			String[] kind = fields[i].split(":");
			if (kind[0].equals("trusted")) {
				header.setTrustedCredentialValue(kind[1], fields[i + 1]);
			} else if (kind[0].equals("credential")) {
				header.setCredentialValue(kind[1], fields[i + 1]);
			} else {
				header.setFormFieldValue(kind[1], fields[i + 1]);
			}
		}
		return (MXVisa) provider.logon(header);
	}

	static String ids(IBaseClass[] objects) {
		ArrayList<String> ids = new ArrayList<String>();
		for (IBaseClass object : objects) {
			ids.add(object.getObjectID());
		}
		// The IDs are joined in result order, so the expected strings also check the sort order.
		return String.join(",", ids);
	}

	static IBaseClass[] search(MXVisa visa, String objectID, int axis, ISearchFilter filter, long max, long skip)
			throws Exception {
		// Runs a single search step with the given axis and filter, sorted on name. The expected
		// results show a case-insensitive ascending order, and max -1 with skip 0 returns every
		// match.
		return csp.search(visa, new Query(new SearchExpression(objectID, new SearchStep(axis, filter)), max, skip,
				new SortProperty("name", 0))).getObjects();
	}

	@Test
	void initReadsTheDatasourceFile() {
		assertEquals("MX", csp.getObjectID());
		assertEquals("Asset users", csp.getName(Locale.getDefault()));
		// MXDriver keeps the user name as the first element of an array.
		assertEquals("maximo", MXDriver.getUserName()[0]);
		assertEquals("MAXIMO", MXDriver.getSchemaOwner());
	}

	@Test
	void missingFileOrNoDriverForTheUrlIsAConfigurationError() throws Exception {
		UnrecoverableException missing = assertThrows(UnrecoverableException.class, () -> new MXCSP()
				.init(new NamespaceConfiguration("MX", "Asset users", dir.resolve("none").toString())));
		// A configuration folder without a datasource file is a Configuration Error.
		assertEquals("Configuration Error", missing.getMessage());
		// a driver class that does not load is only logged: the database check decides
		assertEquals("MX", init("nodriver", "com.example.NoDriver", URL, "maximo", "secret", false).getObjectID());
		// With a driver class that does not load and a URL that no registered driver accepts, the
		// database check fails.
		UnrecoverableException noDriver = assertThrows(UnrecoverableException.class,
				() -> init("nourl", "com.example.NoDriver", "jdbc:nodb:asset", "maximo", "secret", false));
		assertEquals("Configuration Error", noDriver.getMessage());
	}

	@Test
	void trustedCredentialGivesAccountLocaleAndGroups() throws Exception {
		// A trusted username is taken as the user ID. Account IDs carry the prefix u: and group
		// IDs the prefix g:.
		MXVisa visa = logon("trusted:username", "ALICE");
		IAccount account = visa.getAccount();
		assertEquals("u:ALICE", account.getObjectID());
		// ALICE's person locale de serves as both her content and her product locale.
		assertEquals(new Locale("de"), account.getContentLocale());
		assertEquals(new Locale("de"), account.getProductLocale());
		assertEquals("g:ADMINS,g:REPORTERS", ids(visa.getGroups()));
		// generateTrustedCredential does not read its header, so null is enough here.
		assertArrayEquals(new String[] { "ALICE" },
				visa.generateTrustedCredential(null).getCredentialValue("username"));
	}

	@Test
	void localeFromANumericCodeOrTheDefault() throws Exception {
		// The assertion expects DAVE's numeric locale code to resolve to German.
		assertEquals(Locale.GERMAN, logon("trusted:username", "DAVE").getAccount().getContentLocale());
		Locale before = Locale.getDefault();
		// CAROL has no person row, so the JVM default locale applies. Setting the default to US
		// makes this visible, and the finally block restores it for the other tests.
		Locale.setDefault(Locale.US);
		try {
			assertEquals(Locale.US, logon("trusted:username", "CAROL").getAccount().getContentLocale());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	void tokenFromFormOrPublishedCredentials() throws Exception {
		// The token, user ID and URL can arrive either as form fields or as published credentials.
		assertEquals("u:BOB", logon("form:__mxtoken", "tok-b", "form:__userid", "BOB",
				"form:__authenticationURL", serverURL).getAccount().getObjectID());
		assertEquals(new Locale("fr"), logon("credential:__mxtoken", "tok-b", "credential:__userid", "BOB",
				"credential:__authenticationURL", serverURL).getAccount().getContentLocale());
		// the token is checked at the asset server that the database names, whatever address the form gives
		assertEquals("u:BOB", logon("form:__mxtoken", "tok-b", "form:__userid", "BOB",
				"form:__authenticationURL", "http://localhost:1").getAccount().getObjectID());
	}

	@Test
	void tokenWithoutUserOrUrlOrRefused() {
		// A missing user ID and a missing URL both give the same message.
		UserRecoverableException noUser = assertThrows(UserRecoverableException.class,
				() -> logon("form:__mxtoken", "tok-b", "form:__authenticationURL", serverURL));
		assertEquals("Maximo authentication URL is required.", noUser.getMessages()[0]);
		UserRecoverableException noURL = assertThrows(UserRecoverableException.class,
				() -> logon("credential:__mxtoken", "tok-b", "credential:__userid", "BOB"));
		assertEquals("Maximo authentication URL is required.", noURL.getMessages()[0]);
		// tok-x is not in the users file, so the server refuses it.
		UserRecoverableException refused = assertThrows(UserRecoverableException.class,
				() -> logon("form:__mxtoken", "tok-x", "form:__userid", "BOB", "form:__authenticationURL", serverURL));
		assertEquals("The provided credentials are invalid.", refused.getMessages()[0]);
	}

	@Test
	void logonPromptChecksPasswordAtRestURL() throws Exception {
		// mxtoken1=cognosapp marks the provider's own logon prompt. The padded, lower-case name
		// still resolves to user ID ALICE.
		MXVisa visa = logon("form:mxtoken1", "cognosapp", "form:username1", " alice ", "form:password1", "pw1");
		assertEquals("ALICE", visa.getAccount().getUserName());
		UserRecoverableException wrong = assertThrows(UserRecoverableException.class,
				() -> logon("form:mxtoken1", "cognosapp", "form:username1", "alice", "form:password1", "pw2"));
		assertEquals("The provided credentials are invalid.", wrong.getMessage());
		// carol's password, with its & and +, reaches the server intact.
		assertEquals("CAROL", logon("form:mxtoken1", "cognosapp", "form:username1", "carol", "form:password1", "p&w+1")
				.getAccount().getUserName());
	}

	@Test
	void databaseFailureIsNoSuccessfulLogon() throws Exception {
		// IFEXISTS=TRUE makes H2 refuse to create the nodb database, so every connection fails.
		// The logon is then refused as invalid credentials instead of succeeding.
		MXCSP noDatabase = init("nodb", "org.h2.Driver", "jdbc:h2:mem:nodb;IFEXISTS=TRUE", "maximo", "secret", false);
		UserRecoverableException e = assertThrows(UserRecoverableException.class,
				() -> logon(noDatabase, "form:mxtoken1", "cognosapp", "form:username1", "alice", "form:password1", "pw1"));
		assertEquals("The provided credentials are invalid.", e.getMessage());
	}

	@Test
	void noCredentialsPromptsForLogon() {
		// With no header values at all, the provider prompts for a logon. The prompt shows the
		// namespace's display name, empty user and password fields, and the mxtoken1 marker.
		UserRecoverableException prompt = assertThrows(UserRecoverableException.class, () -> logon());
		ArrayList<String> fields = new ArrayList<String>();
		for (DisplayObject field : prompt.getDisplayObjects()) {
			fields.add(field.getName() + "=" + field.getValue());
		}
		assertEquals("[CAMNamespaceDisplayName=Asset users, username1=null, password1=null, mxtoken1=cognosapp]",
				fields.toString());
	}

	@Test
	void searchRootUsersAndGroups() throws Exception {
		MXVisa visa = logon("trusted:username", "ALICE");
		ISearchFilter isNamespace = new SearchFilterRelationExpression("@objectClass", "=", "namespace");
		// With axis 7 and this filter the search yields only the namespace. With axis 5 and no
		// filter it yields the namespace, both groups and all three users, sorted by name.
		assertEquals("MX", ids(search(visa, null, 7, isNamespace, -1, 0)));
		assertEquals("MX,g:ADMINS,u:ALICE,u:BOB,u:CAROL,g:REPORTERS", ids(search(visa, null, 5, null, -1, 0)));
		ISearchFilter accounts = new SearchFilterRelationExpression("@objectClass", "=", "account");
		assertEquals("u:ALICE,u:BOB,u:CAROL", ids(search(visa, null, 5, accounts, -1, 0)));
		// max 1 with skip 1 takes the second of ALICE, BOB and CAROL.
		assertEquals("u:BOB", ids(search(visa, null, 5, accounts, 1, 1)));
		// This or-filter combines starts-with car, which finds CAROL, and ends-with mins, which
		// finds ADMINS; both tests ignore case.
		ISearchFilter either = new SearchFilterConditionalExpression("or",
				new SearchFilterFunctionCall("starts-with", "@name", "car"),
				new SearchFilterFunctionCall("ends-with", "@name", "mins"));
		assertEquals("g:ADMINS,u:CAROL", ids(search(visa, null, 5, either, -1, 0)));
		// REPORTERS contains an o and is not an account. BOB and CAROL contain an o but are
		// accounts, and neither ADMINS nor 'Asset users' contains an o.
		ISearchFilter both = new SearchFilterConditionalExpression("and",
				new SearchFilterFunctionCall("contains", "@defaultName", "o"),
				new SearchFilterRelationExpression("@objectClass", "!=", "account"));
		assertEquals("g:REPORTERS", ids(search(visa, null, 5, both, -1, 0)));
		assertEquals("u:ALICE", ids(search(visa, null, 5, new SearchFilterRelationExpression("@name", "=", "alice"),
				-1, 0)));

		// Searching the logged-on user's own ID returns the very Account object the visa holds.
		assertTrue(search(visa, "u:ALICE", 7, null, -1, 0)[0] == visa.getAccount());
		assertEquals("u:CAROL", ids(search(visa, "u:CAROL", 7, null, -1, 0)));
		IBaseClass[] group = search(visa, "g:REPORTERS", 7, null, -1, 0);
		assertEquals("g:REPORTERS", ids(group));
		// A group found by its ID lists its members from the groupuser rows.
		assertEquals("u:ALICE,u:BOB", ids(((IGroup) group[0]).getMembers()));
	}

	@Test
	void severalStepsAreRefused() throws Exception {
		MXVisa visa = logon("trusted:username", "ALICE");
		// A search expression with two steps is rejected as an Internal Error.
		SearchExpression twoSteps = new SearchExpression(null, new SearchStep(5, null), new SearchStep(5, null));
		UnrecoverableException e = assertThrows(UnrecoverableException.class,
				() -> csp.search(visa, new Query(twoSteps, -1, 0)));
		assertEquals("Internal Error", e.getMessage());
	}

	@Test
	void logoffClosesTheConnection() throws Exception {
		MXVisa visa = logon("trusted:username", "BOB");
		csp.logoff(visa, new BiBusHeader());
		// logoff must close the visa's JDBC connection.
		assertTrue(visa.getConnection().isClosed());
	}

	@Test
	void encryptDecryptAndEncryptedDatasource() throws Exception {
		// Runs a DES round trip with a non-ASCII character. After setKey, the same text encrypts
		// differently but still decrypts; the shared DES constant keeps the new key for the rest
		// of the run.
		String des = Symetric.DES.encrypt("asset user ü");
		assertEquals("asset user ü", Symetric.DES.decrypt(des));
		Symetric.DES.setKey("other key");
		assertNotEquals(des, Symetric.DES.encrypt("asset user ü"));
		assertEquals("asset user ü", Symetric.DES.decrypt(Symetric.DES.encrypt("asset user ü")));

		// An encrypted datasource file holds DESede ciphertext for the user and password. The
		// following assertions show init decrypts them into MXDriver.
		MXCSP encrypted = init("encrypted", "org.h2.Driver", URL, Symetric.DESEDE.encrypt("maximo"),
				Symetric.DESEDE.encrypt("secret"), true);
		assertEquals("maximo", MXDriver.getUserName()[0]);
		assertEquals("secret", MXDriver.getPassword()[0]);
		assertEquals("MX", encrypted.getObjectID());
	}

	@Test
	void oneConstantUsedByThreadsAtOnce() throws Exception {
		// Four threads each make 500 encrypt and decrypt round trips on the one DESEDE constant.
		// Any mismatch returns false, so cipher state shared between the threads shows up as a
		// failure.
		ExecutorService pool = Executors.newFixedThreadPool(4);
		ArrayList<Future<Boolean>> roundTrips = new ArrayList<Future<Boolean>>();
		for (int t = 0; t < 4; t++) {
			String value = "asset user " + t;
			roundTrips.add(pool.submit(() -> {
				for (int i = 0; i < 500; i++) {
					if (!value.equals(Symetric.DESEDE.decrypt(Symetric.DESEDE.encrypt(value)))) {
						return false;
					}
				}
				return true;
			}));
		}
		for (Future<Boolean> roundTrip : roundTrips) {
			// get rethrows any exception from a task, wrapped in an ExecutionException.
			assertTrue(roundTrip.get());
		}
		pool.shutdown();
	}

	@Test
	void tokenValidatorPostsToTheServer() throws Exception {
		// postIt returns whether the server accepts the user's token; its last argument is null
		// here.
		assertTrue(new MXTokenValidator().postIt("BOB", "tok-b", serverURL, null));
		assertFalse(new MXTokenValidator().postIt("BOB", "tok-a", serverURL, null));
	}
}
