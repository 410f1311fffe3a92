import com.cognos.CAM_AAA.authentication.INamespace;
import com.cognos.CAM_AAA.authentication.IQueryOption;
import com.cognos.CAM_AAA.authentication.ISearchFilter;
import com.cognos.CAM_AAA.authentication.ISearchFilterConditionalExpression;
import com.cognos.CAM_AAA.authentication.ISearchFilterFunctionCall;
import com.cognos.CAM_AAA.authentication.ISearchFilterRelationExpression;
import com.cognos.CAM_AAA.authentication.ISortProperty;
import com.cognos.CAM_AAA.authentication.QueryResult;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Vector;

/**
 * Helper methods for the MXCSP provider: database session setup, account and
 * group lookup, and translation of Cognos search filters into SQL conditions.
 * 
 */
public class MXUtil {
  // Database types
  public static final String DBTYPE_ORACLE = "ORACLE";
  public static final String DBTYPE_SQLSERVER = "SQLSERVER";
  public static final String DBTYPE_DB2 = "DB2";
  
  
  /**
   * set DB properties, db post connection ...
   * 
   * @param con
   * @param driver
   * @throws SQLException
   */
  public static void setDBProperties(Connection con, MXDriver driver) throws SQLException {
	  log4jLoader log4j = new log4jLoader();
	  
	  // What type of DB are we talking about .....
	  DatabaseMetaData metadata = con.getMetaData();
    // The product name is matched by substring after uppercasing. An unmatched product leaves
    // dbType as "", so no schema is set and needsAlias returns false.
    String productName = metadata.getDatabaseProductName().toUpperCase();

    String dbType = "";
    boolean isDB2 = false;
    boolean isOracle = false;
    if (productName.toUpperCase().indexOf("ORACLE") >= 0) {
      dbType = DBTYPE_ORACLE;
      isOracle = true;
    } else if (productName.toUpperCase().indexOf("MICROSOFT") >= 0) {
      dbType = DBTYPE_SQLSERVER;
    } else if (productName.toUpperCase().indexOf("DB2") >= 0) {
      dbType = DBTYPE_DB2;
      isDB2 = true;
    }
    MXDriver.setDBType(dbType);
    
    
    
    // Only Oracle and DB2 sessions get the schema owner set
    try {
      // The schema is switched only for Oracle and DB2; SQL Server sessions keep the connection's
      // default schema.
      if (isOracle || isDB2) {
    	String schemaOwner = MXDriver.getSchemaOwner();

        if (schemaOwner != null && schemaOwner.trim().length() > 0) {
          // The schema owner is placed into the statement unquoted, so it must be a plain
          // identifier.
          String sql = "alter session set current_schema = " + schemaOwner;
          if (isDB2){
            sql = "set current schema " + schemaOwner;
          }
          log4j.info(sql);
          
          driver.execute(con, sql); 
          
        }
      }
    } catch (Exception e) {
    	// A failure here is logged and swallowed, and the connection is then used with its default
    	// schema.
    	log4j.info("Unable to set schema on session: "+e.getMessage());
    }
  }

  
  /**
   * createAccount in Cognos for the given user name and load its properties
   *  
   * @param username
   * @param visa
   * @param driver
   * @param con
   * @param namespace
   * @return
   * @throws SQLException
   */
  public static Account createAccount(String username, MXVisa visa, MXDriver driver,
      Connection con, INamespace namespace) throws SQLException {
	  log4jLoader log4j = new log4jLoader();
	  

	  // some unique ID for the USER in cognos  ....
      String domain = "u:";
      // User IDs carry the two-character "u:" prefix and groups use "g:"; queryMembers strips two
      // characters and relies on this.
      String accountID = domain + username;

      Account account = new Account(accountID);
 
      account.setUserName(username);
      log4j.info("MXUtil createAccount: before getAccountProperties");
      getAccountProperties(visa, driver, con, account);
      log4j.info("MXUtil createAccount: after getAccountProperties");

      
      return account;
  }
  
  /**
   * driver.query results hold column names in element 0 and data rows from element 1 on. A value
   * is returned only for exactly one row with one column; zero or several rows give null.
   */
  private static String getSingleStringResult(Vector result) {
	    if (result.size() == 2) {
	      Vector row = (Vector) result.elementAt(1);
	      if (row.size() == 1) {
	        return (String) row.elementAt(0);
	      }
	    }
	    return null;
	  }
  
  /**
   * Column names are matched ignoring case, and only the first data row is read.
   */
  private static String getValueFromResult(Vector result, String column) {
	    // Get value of the named column
	    if (result.size() > 1) {
	      Vector colNames = (Vector) result.elementAt(0);
	      for (int i = 0; i < colNames.size(); i++) {
	        if (column.compareToIgnoreCase((String) colNames.elementAt(i)) == 0) {
	          return (String) ((Vector) result.elementAt(1)).elementAt(i);
	        }
	      }
	    }
	    return null;
	  }

  
  /***
   * Find user's properties and store them in the Account object
   * @param visa
   * @param driver
   * @param con
   * @param account
   * @throws SQLException
   */
  public static void getAccountProperties(MXVisa visa, MXDriver driver, Connection con, Account account) throws SQLException {
	  StringBuffer sql = new StringBuffer();

	    // Grab locale
	  sql.append("select locale from person where personid = '").append(escapeSqlLiteral(account.getUserName()))
	        .append("'");
	    Vector result = driver.query(con, sql.toString());
	    String locale = MXUtil.getSingleStringResult(result);
	    
	    // Set product and content locale to Maximo locale
	    java.util.Locale loc;
	    // An empty or missing locale falls back to the JVM default. An all-digit value goes
	    // through the numeric table, and anything else is used as a language code, e.g. "fr".
	    if (locale == null || locale.length() == 0) {
	    	loc = Locale.getDefault();
	    } else if (locale.matches("\\d+")) {
	    	loc = getLocale(locale);
	    } else {
	    	loc = new java.util.Locale(locale);
	    }
	    account.setProductLocale(loc);
	    account.setContentLocale(loc);
	    // The user name is also registered as the display name in that same locale.
	    account.addName(loc, account.getUserName());
  }


  /*
   * Translates Maximo locales like 1028 to java.util.Locale format like "zh_TW"
   */
  private static Locale getLocale(String maximoLocale) {
    if (maximoLocale != null) {
      switch (new Integer(maximoLocale).intValue()) {
      case 1028:
        return Locale.TRADITIONAL_CHINESE;
      case 1031:
        return Locale.GERMAN;
      case 1033:
        return Locale.US;
      case 1036:
        return Locale.FRENCH;
      case 1041:
        return Locale.JAPANESE;
      case 1042:
        return Locale.KOREAN;
      case 2052:
        return Locale.SIMPLIFIED_CHINESE;
      case 2057:
        return Locale.UK;
      }
    }
    // If no appropriate value is found, English is returned by default.
    return Locale.ENGLISH;
  }

  /**
   * Adds the groups the user belongs to, according to the GROUPUSER table,
   * to the session visa.
   * 
   * 
   * @param driver
   * @param con
   * @param visa
   * @throws SQLException
   */
  public static void updateMembership(MXDriver driver, Connection con, MXVisa visa)
    throws SQLException {

 	log4jLoader log4j = new log4jLoader();

    log4j.info("MXUtil updateMembership username: " + visa.getAccount().getUserName());
    Vector result = driver.query(con,
        "select groupname from groupuser where userid = '" + escapeSqlLiteral(visa.getAccount().getUserName()) + "'");

    // Data rows start at index 1. Each group name becomes a group with ID "g:" + name, labelled in
    // the account's content locale.
    if (result.size() > 1) {
      for (int i = 1; i < result.size(); i++) {
        Vector row = (Vector) result.elementAt(i);
        String name = (String) row.elementAt(0);
        if ("1".compareTo("1") == 0) {
          Group group = new Group("g:" + name);
          group.addName(visa.getAccount().getContentLocale(), name);
          visa.addGroup(group);
        }
      }
    }
  }
  

  /**
   * Query for the Objects contained in the MAXIMO GROUPS
   * 
   * 
   * @param driver
   * @param con
   * @param sortProperties
   * @param group
   * @param namespace
   * @throws SQLException
   */
  public static void queryMembers(MXDriver driver, Connection con, ISortProperty[] sortProperties, Group group, INamespace namespace) throws SQLException {
	  log4jLoader log4j = new log4jLoader();

	  
    StringBuffer sql = new StringBuffer();

    String groupname =  group.getObjectID();
	// A group without an object ID gets no members.
	if (groupname == null ) {
		return;
	}
	
    log4j.info("groupID: " +groupname);
    // strip the "g:" prefix
    groupname = groupname.substring(2);
    log4j.info("groupID: " +groupname);
    
    // The name is everything after the first two characters, so an ID shorter than two characters
    // throws StringIndexOutOfBoundsException.
    sql.append("select userid from groupuser where groupname = '").append(escapeSqlLiteral(groupname)).append("'");

    log4j.info("select userid from groupuser where groupname = '"+ groupname +"'");
    
    
    // create a Vector with the results ...
    Vector result = driver.query(con, sql.toString());
 

    if (result.size() > 1) {
        // If the query for group members returns something, loop over the results
        for (int i = 1; i < result.size(); i++) {
          Vector row = (Vector) result.elementAt(i);
          String name = (String) row.elementAt(0);

          log4j.info("adding User: "+name);
          
          
          // bare minimum actual account objects as members
          // user information will be pulled separately
          String accountID = "u:" + name;
          // Members are minimal accounts carrying only ID, user name and a default-locale display
          // name.
          Account ua = new Account(accountID);
          ua.addName(Locale.getDefault(), name);
          ua.setUserName(name);

          group.addMember(ua);
       }
    }

  }

  
  
  /**
   * The main query method used to resolve users/groups at a point in time (session) 
   * by enforcing parameter constraints such as (max,skip) considerations 
   * 
   * @param driver
   * @param con
   * @param searchPattern
   * @param queryOption
   * @param queryProperties
   * @param sortProperties
   * @param result
   * @param namespace
   * @throws SQLException
   */
  public static void query(MXDriver driver, Connection con, String searchPattern,
      IQueryOption queryOption, String[] queryProperties, ISortProperty[] sortProperties,
      QueryResult result, INamespace namespace) throws SQLException {

    StringBuffer sql = new StringBuffer();

    log4jLoader log4j = new log4jLoader();
    
    if (searchPattern.length() > 0) {
      log4j.info("SQL Condition: "+ searchPattern);
    }

    // Query for a user by UserID
    if (searchPattern.indexOf("uid =") > -1) {
      // substring(6) assumes the pattern starts with exactly "uid = ", e.g. "uid = JSMITH" gives
      // "JSMITH"; the gid branch makes the same assumption.
      String uid = searchPattern.substring(6);
 
      sql.append("select userid as name, 'user' as type from maxuser where maxuser.userid = '").append(escapeSqlLiteral(uid));
      sql.append("'");
    } else if (searchPattern.indexOf("gid =") > -1) {
      // Query for a group by GroupName
      String gid = searchPattern.substring(6);
 
      sql.append("select groupname as name, 'group' as type from maxgroup where maxgroup.groupname = '").append(escapeSqlLiteral(gid));
      sql.append("'");
    } else {
      boolean needsAlias = needsAlias(MXDriver.getDBType());
      // The union produces one name/type list for users and groups; needsAlias adds the alias for
      // the derived table only for SQL Server.
      sql.append("select name, type from (select userid as name, 'user' as type from maxuser union all select groupname as name, 'group' as type from maxgroup) ");
      if (needsAlias) {
        sql.append(" as all_types ");
      }
      // searchPattern is appended as-is as the WHERE condition.
      sql.append(searchPattern.length() > 0 ? "where " : "").append(searchPattern);
    } 
    log4j.info("SQLStatement "+ sql);

    long maxItems = queryOption.getMaxCount();
    long skip = queryOption.getSkipCount();


    String orderBy = new String();
    // Only the "name" sort property is honored; any other property name is ignored.
    if (sortProperties != null) {
      for (int i = 0; i < sortProperties.length; i++) {
        ISortProperty sp = sortProperties[i];
        if (sp.getPropertyName().compareTo("name") == 0) {
          if (orderBy.length() > 0)
            orderBy += ", ";
          orderBy += "name";
          // sort order 0 is ascending
          if (sp.getSortOrder() == 0)
            orderBy += " ASC";
          else
            orderBy += " DESC";
        }
      }
      if (orderBy.length() > 0) {
        sql.append("ORDER BY ");
        sql.append(orderBy);
      }
    }

    Vector res = driver.query(con, sql.toString());

    long count = 0;
    long returned = 0;
    // skip and maxItems are applied here in Java over the rows that are users or groups; -1 means
    // no limit. With skip=10 and maxItems=5, the 11th through 15th such rows are returned.
    if (res.size() > 1) {
      for (int i = 1; i < res.size(); i++) {
        Vector row = (Vector) res.elementAt(i);
        String type = (String) row.elementAt(1);
        boolean isUser = type.compareTo("user") == 0;
        boolean isGroup = type.compareTo("group") == 0;
        if (isUser || isGroup) {
          if (count++ >= skip) {
            // stop once maxItems objects have been returned
            if (returned >= maxItems && maxItems != -1)
              break;

            returned++;
            String name = (String) row.elementAt(0);
            String title = (String) row.elementAt(0);

            if (isUser) {
              String accountID = "u:" + name;
              Account account = new Account(accountID);
              // display name
              account.addName(Locale.getDefault(), title);
              // user name
              account.setUserName(title);
              result.addObject(account);
            } else if (isGroup) {
              String groupID = "g:" + name;
              Group group = new Group(groupID);
              group.addName(Locale.getDefault(), title);
              
              // Each returned group triggers its own member query.
              queryMembers(driver, con, sortProperties, group, namespace);
              result.addObject(group);
            }
          }

        }
      }
    }
  }

  /**
   * Doubles single quotes and puts '!' before '%' to match the ESCAPE '!' clauses below, then
   * uppercases. For example, "a'b%" becomes "A''B!%".
   */
  public static String escapeSpecialChars(String toEscape) {
    StringBuffer buff = new StringBuffer(toEscape);
    int startIndex = 0;
    while (startIndex < buff.length()) {
      switch (buff.charAt(startIndex)) {
      case '\'':
        buff.insert(startIndex, "'");
        startIndex += 2;
        break;
      case '%':
        buff.insert(startIndex, "!");
        startIndex += 2;
        break;
      default:
        startIndex++;
        break;
      }
    }
    return buff.toString().toUpperCase();
  }

  /**
   * A null condition or an unknown filter type yields an empty string. Conditional expressions
   * recurse into their child filters.
   */
  public static String getSqlCondition(ISearchFilter condition) {
    StringBuffer sqlCondition = new StringBuffer();

    if (condition != null) {
      switch (condition.getSearchFilterType()) {
      case 1: { // relation expression
        ISearchFilterRelationExpression propertyCondition = null;

        propertyCondition = (ISearchFilterRelationExpression) condition;
        String propertyName = propertyCondition.getPropertyName();
        String value = propertyCondition.getConstraint();
        String operator = propertyCondition.getOperator();
        // objectClass maps to the synthetic type column: account is 'user' and group is 'group'.
        // Operators other than = and != give the always-false 1 = 0.
        if (propertyName.equals("@objectClass")) {
          // We don't have a property that maps objectClass
          if (value.equals("account")) {
            if (operator.equals("="))
              sqlCondition.append(" type = 'user' ");
            else if (operator.equals("!="))
              sqlCondition.append(" type <> 'user' ");
            else
              sqlCondition.append(" 1 = 0 ");
          } else if (value.equals("group")) {
            if (operator.equals("="))
              sqlCondition.append(" type = 'group' ");
            else if (operator.equals("!="))
              sqlCondition.append(" type <> 'group' ");
            else
              sqlCondition.append(" 1 = 0 ");
          } else {
            sqlCondition.append(" 1 = 0 ");
          }
        } else if (propertyName.equals("@defaultName") || propertyName.equals("@userName")
            || propertyName.equals("@name")) {
          // The operator text is inserted as given between the column and the quoted value.
          sqlCondition.append(" name ").append(operator).append(" '");
          sqlCondition.append(escapeSpecialChars(value)).append("'");
        } else {
          // Unmapped properties become 1 = 1, so they do not narrow the result.
          sqlCondition.append(" 1 = 1 ");
        }
        break;
      }
      case 2: { // function call
        ISearchFilterFunctionCall propertyCondition = null;

        propertyCondition = (ISearchFilterFunctionCall) condition;
        String operator = propertyCondition.getFunctionName();

        if (operator.equals("contains")) {
          String[] params = propertyCondition.getParameters();
          String property = params[0];
          String pattern = params[1];

          if (property.compareTo("@objectClass") == 0) {
            // The pattern is tested as a substring of "account" or "group". For example, "oun"
            // selects users, and an empty pattern matches "account" first.
            if ("account".indexOf(pattern) >= 0)
              sqlCondition.append(" type = 'user' ");
            else if ("group".indexOf(pattern) >= 0)
              sqlCondition.append(" type = 'group' ");
            else
              sqlCondition.append(" 1 = 0 ");
          } else if (property.equals("@defaultName") || property.equals("@userName")
              || property.equals("@name")) {
            sqlCondition.append(" name like '%").append(escapeSpecialChars(pattern)).append("%' ESCAPE '!'");
          } else {
            // other properties such as @principalID are not mapped,
            // so just set up a TRUE condition here
            sqlCondition.append(" 1 = 1 ");
          }
        } else if (operator.compareTo("starts-with") == 0) {
          String[] params = propertyCondition.getParameters();
          String property = params[0];
          String pattern = params[1];

          if (property.compareTo("@objectClass") == 0) {
            // For example, "acc" selects users and "gr" selects groups.
            if ("account".startsWith(pattern))
              sqlCondition.append(" type = 'user' ");
            else if ("group".startsWith(pattern))
              sqlCondition.append(" type = 'group' ");
            else
              sqlCondition.append(" 1 = 0 ");
          } else if (property.compareTo("@defaultName") == 0 || property.compareTo("@userName") == 0
              || property.compareTo("@name") == 0)
            sqlCondition.append(" name like '").append(escapeSpecialChars(pattern)).append("%' ESCAPE '!'");
          else {
            // other properties such as @principalID are not mapped,
            // so just set up a TRUE condition here
            sqlCondition.append(" 1 = 1 ");
          }
        } else if (operator.compareTo("ends-with") == 0) {
          String[] params = propertyCondition.getParameters();
          String property = params[0];
          String pattern = params[1];

          if (property.compareTo("@objectClass") == 0) {
            if ("account".endsWith(pattern))
              sqlCondition.append(" type = 'user' ");
            else if ("group".endsWith(pattern))
              sqlCondition.append(" type = 'group' ");
            else
              sqlCondition.append(" 1 = 0 ");
          } else if (property.compareTo("@defaultName") == 0 || property.compareTo("@userName") == 0
              || property.compareTo("@name") == 0)
            sqlCondition.append(" name like '%").append(escapeSpecialChars(pattern)).append("' ESCAPE '!'");
          else {
            // other properties such as @principalID are not mapped,
            // so just set up a TRUE condition here
            sqlCondition.append(" 1 = 1 ");
          }
        } else {
          // It is OK if you got here, just set up an TRUE condition here
          sqlCondition.append(" 1 = 1 ");
        }
        break;
      }
      case 3: { // conditional expression
        ISearchFilterConditionalExpression propertyCondition = null;

        propertyCondition = (ISearchFilterConditionalExpression) condition;
        String operator = propertyCondition.getOperator();
        ISearchFilter[] filters = propertyCondition.getFilters();
        // Children are joined with the operator in parentheses, e.g. "( A and B )". An empty
        // filter list adds nothing.
        if (filters.length > 0) {
          sqlCondition.append("( ");
          sqlCondition.append(getSqlCondition(filters[0]));
          for (int i = 1; i < filters.length; i++) {
            sqlCondition.append(' ');
            sqlCondition.append(operator);
            sqlCondition.append(' ');
            sqlCondition.append(getSqlCondition(filters[i]));
          }
          sqlCondition.append(" )");
        }
        break;
      }
      }
    }
    return sqlCondition.toString();
  }

  /*
   * Doubles single quotes so the value can be placed inside a quoted SQL string literal
   */
  private static String escapeSqlLiteral(String value) {
    if (value == null) {
      return null;
    }
    return value.replace("'", "''");
  }

  /**
   * dbType must not be null; an unrecognized database gives "" and so no alias.
   */
  public static boolean needsAlias(String dbType) {
    // Alias is needed only for SQLServer
    if (dbType.equals(MXUtil.DBTYPE_SQLSERVER))
      return true;
    
    return false;
  }
  
  
}
