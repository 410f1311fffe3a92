// Stands in for the asset server: its database (H2), settings, data dictionary and services.
package psdi.server;

import java.io.InputStream;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.Translate;
import psdi.security.ConnectionKey;
import psdi.security.UserInfo;
import psdi.server.event.EventTopicTree;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class MXServer implements MXServerRemote
{
	private static MXServer server;

	private Properties props = new Properties();
	private Connection conn;
	private Map<String, MboSetInfo> dictionary = new HashMap<>();
	private Map<String, Object> services = new HashMap<>();
	private AppService appService = new AppService();
	private Translate translate = new Translate();
	private Map<String, Map<String, Integer>> userInput = new ConcurrentHashMap<>();
	private static EventTopicTree eventTopicTree = new EventTopicTree();
	private Map<String, MaximoCache> caches = new HashMap<>();
	private Map<ConnectionKey, Connection> connections = new HashMap<>();
	private static ThreadLocal<SecurityContextFlag> securityContext = new ThreadLocal<>();

	public enum SecurityContextFlag
	{
		READONLY, READWRITE
	}

	public static synchronized MXServer getMXServer() throws RemoteException
	{
		if (server == null)
		{
			MXServer s = new MXServer();
			s.start();
			server = s;
		}
		return server;
	}

	private void start() throws RemoteException
	{
		try (InputStream in = MXServer.class.getResourceAsStream("/mxserver.properties"))
		{
			if (in != null)
				props.load(in);
			conn = DriverManager.getConnection(getProperty("mxe.db.url"), getProperty("mxe.db.user"), getProperty("mxe.db.password"));
			try (ResultSet rs = conn.getMetaData().getTables(null, null, "MAXOBJECT", null))
			{
				if (!rs.next())
				{
					try (Statement st = conn.createStatement())
					{
						st.execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
					}
				}
			}
		}
		catch (Exception e)
		{
			throw new RemoteException("The database could not be opened", e);
		}
	}

	private static BulletinBoard bulletinBoard = new BulletinBoard();
	private MaxVarService maxVar = new MaxVarService();

	public static BulletinBoard getBulletinBoard()
	{
		return bulletinBoard;
	}

	public MaxVarService getMaxVar()
	{
		return maxVar;
	}

	// The data dictionary: this stand-in reads it itself.
	public MXServer getMaximoDD()
	{
		return this;
	}

	// Mail can't be sent from here: each message is kept in sentMail, where a test or a run reads it.
	public static void sendEMail(String to, String cc, String bcc, String from, String subject, String message, String replyTo, String[] fileNames, String[] urlNames)
	{
		sentMail.add(new EMail(to, cc, bcc, from, subject, message, replyTo, fileNames, urlNames));
	}

	public static final List<EMail> sentMail = new ArrayList<>();

	public record EMail(String to, String cc, String bcc, String from, String subject, String message, String replyTo, String[] fileNames, String[] urlNames)
	{
	}

	public Connection getDBConnection()
	{
		return conn;
	}

	// A connection of its own for the key, open until freeDBConnection.
	public synchronized Connection getDBConnection(ConnectionKey key) throws MXException
	{
		Connection c = connections.get(key);
		if (c == null)
		{
			try
			{
				c = DriverManager.getConnection(getProperty("mxe.db.url"), getProperty("mxe.db.user"), getProperty("mxe.db.password"));
			}
			catch (SQLException e)
			{
				throw new MXSystemException("system", "sql", new Object[] { e.getMessage() }, e);
			}
			connections.put(key, c);
		}
		return c;
	}

	public synchronized void freeDBConnection(ConnectionKey key)
	{
		Connection c = connections.remove(key);
		try
		{
			if (c != null)
				c.close();
		}
		catch (SQLException e)
		{
		}
	}

	public static EventTopicTree getEventTopicTree()
	{
		return eventTopicTree;
	}

	public void addToMaximoCache(String name, MaximoCache cache)
	{
		caches.put(name, cache);
	}

	public MaximoCache getFromMaximoCache(String name)
	{
		if (name.equals("SIGNATURE") && !caches.containsKey(name))
			caches.put(name, new psdi.app.signature.SignatureCache(conn));
		return caches.get(name);
	}

	public String getProperty(String name)
	{
		String value = System.getProperty(name);
		if (value == null)
			value = props.getProperty(name);
		if (value == null && conn != null)
			value = queryString("select propvalue from maxpropvalue where propname = ?", name);
		return value;
	}

	public int getDBPlatform()
	{
		return Integer.parseInt(getProperty("mxe.db.platform"));
	}

	/**
	 * The clock of this JVM in this stub; the asset server's getDate follows the database server's
	 * clock.
	 */
	public Date getDate()
	{
		return new Date();
	}

	public String getMaxMessage(String group, String key)
	{
		return queryString("select value from maxmessages where msggroup = ? and msgkey = ?", group, key);
	}

	// Reads the first column of the first row, or null.
	public String queryString(String sql, String... params)
	{
		try (PreparedStatement ps = conn.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getString(1) : null;
			}
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public synchronized MboSetInfo getMboSetInfo(String objectName) throws MXException
	{
		String name = objectName.toUpperCase();
		MboSetInfo info = dictionary.get(name);
		if (info == null)
		{
			try
			{
				info = MboSetInfo.load(conn, name);
			}
			catch (SQLException e)
			{
				throw new MXSystemException("system", "sql", new Object[] { e.getMessage() }, e);
			}
			if (info == null)
				throw new MXSystemException("system", "noobject", new Object[] { name });
			dictionary.put(name, info);
		}
		return info;
	}

	// The child object and where clause of a relationship, or null.
	public String[] getRelationship(String parent, String name)
	{
		try (PreparedStatement ps = conn.prepareStatement("select child, whereclause from maxrelationship where upper(parent) = ? and upper(name) = ?"))
		{
			ps.setString(1, parent.toUpperCase());
			ps.setString(2, name.toUpperCase());
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? new String[] { rs.getString(1), rs.getString(2) } : null;
			}
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public MboSetRemote getMboSet(String name, UserInfo ui) throws MXException, RemoteException
	{
		return getMboSet(name, ui, appService);
	}

	public MboSetRemote getMboSet(String name, UserInfo ui, MboServerInterface service) throws MXException, RemoteException
	{
		return MboSet.create(service, getMboSetInfo(name), ui);
	}

	public UserInfo getUserInfo(String userName) throws MXException
	{
		String personId = userName == null ? null : queryString("select personid from maxuser where upper(userid) = ?", userName.toUpperCase());
		if (personId == null)
			throw new MXSystemException("access", "invaliduser", new Object[] { userName });
		return new UserInfo(userName.toUpperCase(), personId);
	}

	public UserInfo getSystemUserInfo() throws MXException
	{
		return getUserInfo(getProperty("mxe.system.userid"));
	}

	// The licence keys that this server holds: a stand-in holds none.
	public Set<String> getLicenseKeys()
	{
		return new HashSet<>();
	}

	public Translate getTranslator()
	{
		return translate;
	}

	public Object lookup(String serviceName, UserInfo ui) throws MXException
	{
		return lookup(serviceName);
	}

	public synchronized Object lookup(String serviceName) throws MXException
	{
		Object service = services.get(serviceName.toUpperCase());
		if (service == null)
		{
			String className = queryString("select classname from maxservice where upper(servicename) = ?", serviceName.toUpperCase());
			if (className == null)
				throw new MXSystemException("system", "noservice", new Object[] { serviceName });
			try
			{
				Class<?> c = Class.forName(className);
				try
				{
					service = c.getConstructor(MXServer.class).newInstance(this);
				}
				catch (NoSuchMethodException e)
				{
					service = c.getConstructor().newInstance();
				}
				if (service instanceof AppService)
					((AppService) service).init();
			}
			catch (ReflectiveOperationException e)
			{
				throw new MXSystemException("system", "noservice", new Object[] { serviceName }, e);
			}
			services.put(serviceName.toUpperCase(), service);
		}
		return service;
	}

	public void setSecurityCheck(SecurityContextFlag flag)
	{
		securityContext.set(flag);
	}

	public void clearSecurityContext()
	{
		securityContext.remove();
	}

	// Warnings stay with the sets that raised them: the server holds none to clear.
	public void clearWarnings(Object connectionKey)
	{
	}

	/**
	 * Multitenancy is always off in this stub, and the tenant calls below give -1 or do nothing;
	 * the asset server answers from its multitenancy setting.
	 */
	public static boolean isMTEnabled()
	{
		return false;
	}

	public static int getTenantContext(boolean create)
	{
		return -1;
	}

	public static void setTenantContext(UserInfo ui)
	{
	}

	public static void clearTenantContext()
	{
	}

	public java.util.Properties getSystemProperties()
	{
		return System.getProperties();
	}

	/**
	 * A fixed text in this stub; the asset server reports the name and version of the application
	 * server it runs in.
	 */
	public String getAppServerNameandVersion()
	{
		return "asset-server stand-in";
	}

	public List<String> getMEAServerVersion()
	{
		return new java.util.ArrayList<>();
	}

	public String getDatabaseProductName() throws RemoteException
	{
		try
		{
			return conn.getMetaData().getDatabaseProductName();
		}
		catch (SQLException e)
		{
			throw new RemoteException("database", e);
		}
	}

	public String getDatabaseProductVersion() throws RemoteException
	{
		try
		{
			return conn.getMetaData().getDatabaseProductVersion();
		}
		catch (SQLException e)
		{
			throw new RemoteException("database", e);
		}
	}

	public String getDatabaseProductSimpleVersion() throws RemoteException
	{
		try
		{
			return conn.getMetaData().getDatabaseMajorVersion() + "." + conn.getMetaData().getDatabaseMinorVersion();
		}
		catch (SQLException e)
		{
			throw new RemoteException("database", e);
		}
	}

	// No licence is installed on this server.
	public boolean isPermanentLicense()
	{
		return false;
	}

	public int getEvalDaysRemaining()
	{
		return 0;
	}

	public void postUserInput(UserInfo ui, String id, int input)
	{
		userInput.computeIfAbsent(ui.getUserName(), k -> new ConcurrentHashMap<>()).put(id, input);
	}

	public Integer getUserInput(UserInfo ui, String id)
	{
		Map<String, Integer> inputs = userInput.get(ui.getUserName());
		return inputs == null ? null : inputs.get(id);
	}

	public void clearUserInput(UserInfo ui)
	{
		userInput.remove(ui.getUserName());
	}
}
