/*
 * Runs an authentication provider end to end against a local H2 database filled with users,
 * groups, locales and an application URL property. The provider is created by reflection and
 * initialised with the same install folder that holds the datasource file. It signs in once each
 * by trusted credential, by token and by numbered prompt fields, then prints each visa's user,
 * locale and groups. It runs three searches with the first visa and signs each visa off with its
 * own header.
 */
package examples;

import com.cognos.CAM_AAA.authentication.BiBusHeader;
import com.cognos.CAM_AAA.authentication.IBaseClass;
import com.cognos.CAM_AAA.authentication.IGroup;
import com.cognos.CAM_AAA.authentication.INamespaceAuthenticationProvider2;
import com.cognos.CAM_AAA.authentication.IVisa;
import com.cognos.CAM_AAA.authentication.NamespaceConfiguration;
import com.cognos.CAM_AAA.authentication.Query;
import com.cognos.CAM_AAA.authentication.SearchExpression;
import com.cognos.CAM_AAA.authentication.SearchFilterFunctionCall;
import com.cognos.CAM_AAA.authentication.SearchFilterRelationExpression;
import com.cognos.CAM_AAA.authentication.SearchStep;
import com.cognos.CAM_AAA.authentication.SortProperty;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Properties;

/** Does the reporting server's part for the authentication provider: start, sign in three ways, search, sign off. */
public class SecurityExample {

	public static void main(String[] args) throws Exception {
		// The security folder must be a plain directory on the class path; File rejects the URI
		// when the folder sits inside a jar.
		String install = new File(SecurityExample.class.getResource("/security").toURI()).getPath();
		// Can be overridden with the asset.url system property; the same URL goes into the
		// database and into the token logon.
		String assetURL = System.getProperty("asset.url", "http://localhost:7001");
		Properties ds = new Properties();
		ds.load(new FileInputStream(new File(install, "configuration/mxcognosdatasources.properties")));
		createAssetDatabase(ds, assetURL);

		// Looks up MXCSP as a simple class name in the default package and calls its no-argument
		// constructor.
		INamespaceAuthenticationProvider2 provider = (INamespaceAuthenticationProvider2) Class.forName("MXCSP")
				.getDeclaredConstructor().newInstance();
		provider.init(new NamespaceConfiguration("MX", "Asset users", install));

		BiBusHeader trusted = new BiBusHeader();
		trusted.setTrustedCredentialValue("username", "ALICE");
		IVisa alice = provider.logon(trusted);
		print("trusted credential", alice);

		BiBusHeader token = new BiBusHeader();
		token.setFormFieldValue("__mxtoken", "tok-b");
		token.setFormFieldValue("__userid", "BOB");
		token.setFormFieldValue("__authenticationURL", assetURL);
		IVisa bob = provider.logon(token);
		print("token", bob);

		BiBusHeader prompt = new BiBusHeader();
		prompt.setFormFieldValue("mxtoken1", "cognosapp");
		prompt.setFormFieldValue("username1", "alice");
		prompt.setFormFieldValue("password1", "pw1");
		IVisa alice2 = provider.logon(prompt);
		print("user and password", alice2);

		SearchFilterFunctionCall startsWithA = new SearchFilterFunctionCall("starts-with", "@name", "a");
		System.out.println("root's descendants starting with A:");
		// Searches from the root, given as a null path, with a starts-with filter for names
		// beginning with a, and sorts the results by name.
		for (IBaseClass object : provider.search(alice, new Query(new SearchExpression(null, new SearchStep(5, startsWithA)),
				-1, 0, new SortProperty("name", 0))).getObjects()) {
			System.out.println("  " + object.getObjectID());
		}
		SearchFilterRelationExpression isNamespace = new SearchFilterRelationExpression("@objectClass", "=", "namespace");
		for (IBaseClass object : provider.search(alice, new Query(new SearchExpression(null, new SearchStep(7, isNamespace)),
				-1, 0)).getObjects()) {
			System.out.println("root: " + object.getObjectID() + " " + object.getName(java.util.Locale.getDefault()));
		}
		// Starts from the path g:REPORTERS with no filter and casts each result to IGroup, so a
		// result that is not a group would throw ClassCastException.
		for (IBaseClass object : provider.search(alice, new Query(new SearchExpression("g:REPORTERS", new SearchStep(7, null)),
				-1, 0)).getObjects()) {
			System.out.print("group " + object.getObjectID() + ", members:");
			for (IBaseClass member : ((IGroup) object).getMembers()) {
				System.out.print(" " + member.getObjectID());
			}
			System.out.println();
		}

		provider.logoff(alice, trusted);
		provider.logoff(bob, token);
		provider.logoff(alice2, prompt);
		System.out.println("signed off");
	}

	static void print(String how, IVisa visa) {
		System.out.print("logon by " + how + ": " + visa.getAccount().getUserName() + ", locale "
				+ visa.getAccount().getContentLocale() + ", groups:");
		for (IGroup group : visa.getGroups()) {
			System.out.print(" " + group.getObjectID());
		}
		System.out.println();
	}

	// The asset database in H2: its tables, and a few users and groups.
	static void createAssetDatabase(Properties ds, String assetURL) throws Exception {
		Connection con = DriverManager.getConnection(ds.getProperty("maximoDataSource.url"),
				ds.getProperty("maximoDataSource.username"), ds.getProperty("maximoDataSource.password"));
		// Runs the maxdb.sql script from the class path through H2's RUNSCRIPT to create the
		// tables before any inserts.
		con.createStatement().execute("runscript from 'classpath:maxdb.sql'");
		// Each row is an insert statement followed by its flattened parameter values, which are
		// consumed in groups the size of the statement's parameter count.
		String[][] rows = {
				{ "insert into maxuser (userid, loginid) values (?, ?)", "ALICE", "alice", "BOB", "bob", "CAROL", "carol" },
				{ "insert into maxgroup (groupname) values (?)", "ADMINS", "REPORTERS" },
				{ "insert into groupuser (userid, groupname) values (?, ?)", "ALICE", "ADMINS", "ALICE", "REPORTERS", "BOB", "REPORTERS" },
				{ "insert into person (personid, locale) values (?, ?)", "ALICE", "de", "BOB", "fr" },
				{ "insert into maxpropvalue (propname, propvalue) values (?, ?)", "mxe.report.cognos.maxappurl", assetURL } };
		for (String[] row : rows) {
			PreparedStatement ps = con.prepareStatement(row[0]);
			int columns = ps.getParameterMetaData().getParameterCount();
			// For the group-membership insert, with 2 parameters and 6 values, i takes 1, 3 and 5,
			// inserting three rows.
			for (int i = 1; i < row.length; i += columns) {
				for (int c = 0; c < columns; c++) {
					ps.setString(c + 1, row[i + c]);
				}
				ps.executeUpdate();
			}
			ps.close();
		}
		con.close();
	}
}
