package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.dbmanage.DatabaseType;
import com.ibm.tivoli.maximo.dbmanage.MXExceptionWithDefault;
import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeClass;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorageDefinition;
import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ICMessage;
import com.ibm.tivoli.maximo.integrity.Repair;
import com.ibm.tivoli.maximo.integrity.Report;
import com.ibm.tivoli.maximo.integrity.ReportCollector;
import com.ibm.tivoli.maximo.integrity.repair.MultiStepRepair;
import com.ibm.tivoli.maximo.integrity.repair.RepairSQL;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.TreeMap;

import psdi.util.DoubleUcaseKey;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.StringUtility;

/**
 * Collects the Maximo and database definition of each column, keyed by table name, and reports
 * mismatches with a repair.
 */
public abstract class TableColumnData 
{
    /**
     * Column aliases that every query read through dbDef must return; kept in step with storage by
     * position.
     */
    protected final String[] names = { "tabname", "colname", "colno", "typename", "length", "scale", "required" };

    /**
     * Storage class for each entry in names, same order and length.
     */
    protected final AttributeClass[] storage = { AttributeClass.String, AttributeClass.String, AttributeClass.Integer, AttributeClass.String, AttributeClass.Integer, AttributeClass.Integer, AttributeClass.Boolean };

    protected final AttributeStorageDefinition dbDef = new AttributeStorageDefinition(names, storage);

    protected DatabaseInformation di;

    protected ReportCollector rc;

    protected TreeMap<String,TableData> tableColumnData;

    /**
     * Subclasses fill database definitions into the same map after loadMaximoDefinitions has
     * created the entries.
     */
    public TableColumnData(DatabaseInformation di, ReportCollector rc) 
    {
        tableColumnData = new TreeMap<String,TableData>();

        this.di = di;
        this.rc = rc;
    }    
    
    /**
     * Must run before loadDatabaseDefinitions, which creates entries only for tables that have no
     * persistent attributes.
     */
    public void loadMaximoDefinitions() throws SQLException 
    {
	// Populate tableColumnData from Maximo
	Connection dc = di.getConnection();
	String query = "select " + TableData.MAXTYPEDEF.getSelectColumns() + " from maxattribute " + 
	"where entityname in (select tablename from maxtable) and persistent = 1";
	List<AttributeStorage> maximoList = SQLUtility.selectAll(dc, query, TableData.MAXTYPEDEF);

	for(AttributeStorage as: maximoList){
	    String entityName = as.getString("entityname");
	    TableData td = tableColumnData.get(entityName);
	    
	    if(td == null) {
		td = new TableData(entityName);
		tableColumnData.put(entityName, td);
	    }
	    td.addMaximoDefinition(as.getString("columnname"), as.getString("maxtype"),
				   as.getInt("length"), as.getInt("scale"), as.getBoolean("required"), as.getInt("attributeno"));
	}
    }
    
    protected abstract void loadDatabaseDefinitions() throws SQLException;
    
    /**
     * Columns known only to Maximo go to columnNotDbColumn, and those known only to the database
     * go to columnNotMaxColumn. Only columns defined in both are compared.
     */
    public void verifyColumns(List<DoubleUcaseKey> columnNotMaxColumn, List<DoubleUcaseKey> 
	    columnNotDbColumn) throws Exception 
	    {

    for(TableData td: tableColumnData.values())
    {
	for(ColumnData cd: td.getColumnData())
	{
	    if(!cd.hasDatabaseDef()) 
		columnNotDbColumn.add(cd.getKey());
	    else if(!cd.hasMaximoDef())
		columnNotMaxColumn.add(cd.getKey());
	    else // both are present
		compareColumnDefinition(cd);
	}
    }
	    }

	private void compareColumnDefinition(ColumnData colDef) throws Exception {
	    if(!colDef.hasDatabaseDef()) 
		return;
	    if(!colDef.hasMaximoDef()) {}
	    
	    if(colDef.hasDatabaseDef() && colDef.hasMaximoDef()){
		
		// Key used in the report message, for example WORKORDER.DESCRIPTION.
		String key = colDef.getTableName() + "." + colDef.getColumnName();
		
		if(!compatibleTypes(colDef)) {
		   // for imported tables, we don't bother about changing INTEGER to BIGINT
		    if (!di.isImportedTable(colDef.getTableName()) 
			    || !colDef.getMaxType().equals("INTEGER") 
			    || !colDef.getDbType().equalsIgnoreCase("BIGINT")) {
			// this is bad, we need to find the maximo type to match
			// the db type we identified
			AttributeStorage as = DatabaseType.getMaxDef(di, 
			    colDef.getDbType(), colDef.getDbLength(), colDef.getDbScale());

			int trueMaxLen = as.getInt("length");	// default value
			if(DatabaseType.varCharMultipleAffected(as.getString("maxtype"))) {
			    // VARCHAR multiples: derive the Maximo length from the DB column length
			    trueMaxLen = colDef.getDbLength()/di.getVarCharMultiple();
			}
			Repair msr = matchDbType(colDef.getTableName(), colDef.getColumnName(), 
				as.getString("maxtype"), trueMaxLen, as.getInt("scale"));
			reportColumnMisdefined(key, colDef, msr);
		    }
		}
		else if(DatabaseType.needScale(colDef.getMaxType())) {
		    // verify that scale and length definitions match
		    boolean compatible = (colDef.getMaxLength().intValue() <= colDef.getDbLength().intValue() &&
			    colDef.getMaxScale().intValue() <= colDef.getDbScale().intValue());
		    
		    if(!compatible)
		    {
			// this is bad, we need to find the maximo type to match
			// the db type we identified
			AttributeStorage as = DatabaseType.getMaxDef(di, 
				colDef.getDbType(), colDef.getDbLength(), colDef.getDbScale());
			
			int trueMaxLen = as.getInt("length");  // Default behaviour unless otherwise defined.
			if(DatabaseType.varCharMultipleAffected(as.getString("maxtype"))) {
			    // VARCHAR multiples: derive the Maximo length from the DB column length
			    trueMaxLen = colDef.getDbLength()/di.getVarCharMultiple();
			}
			
			Repair msr = matchDbType(colDef.getTableName(), colDef.getColumnName(), 
				as.getString("maxtype"), trueMaxLen, as.getInt("scale"));
			reportColumnMisdefined(key, colDef, msr);
		    }
		}
		else if(DatabaseType.needLength(colDef.getMaxType())) {
		    // verify that length definitions match
		    int expectedColLength = colDef.getMaxLength();
		    if(DatabaseType.varCharMultipleAffected(colDef.getMaxType())) {
			// VARCHAR multiples: translate the Maximo length
			//  to the actual DB column length
			expectedColLength = DatabaseType.getVarCharColumnLength(expectedColLength, di);    
		    }
		    
		    boolean compatible = (expectedColLength <= colDef.getDbLength().intValue());
		    if(!compatible)
		    {
			// this is bad, we need to find the maximo type to match
			// the db type we identified
			AttributeStorage as = DatabaseType.getMaxDef(di, 
				colDef.getDbType(), colDef.getDbLength(), colDef.getDbScale());
			
			int trueMaxLen = as.getInt("length");  // Default behaviour unless otherwise defined.
			if(DatabaseType.varCharMultipleAffected(as.getString("maxtype"))) {
			    // VARCHAR multiples: derive the Maximo length from the DB column length
			    trueMaxLen = colDef.getDbLength()/di.getVarCharMultiple();
			}
			
			Repair msr = matchDbType(colDef.getTableName(), colDef.getColumnName(), 
				as.getString("maxtype"), trueMaxLen, as.getInt("scale"));
			reportColumnMisdefined(key, colDef, msr);
		    }
		}
	    }
	}

    /**
     * For example, DECIMAL with length 10 and scale 2 is shown as DECIMAL(10.2).
     */
    private String format(String maxtype, Integer length, Integer scale)
    {
	if(DatabaseType.needScale(maxtype))
	    return maxtype + "(" + length + "." + scale + ")";
	else if(DatabaseType.needLength(maxtype))
	    return maxtype + "(" + length + ")";
	else
	    return maxtype;
    }

    private void reportColumnMisdefined(String key, ColumnData colDef, Repair r) throws Exception {
	ICMessage icm = new ICMessage(new MXSystemException("configdb", "COLUMNMISDEFINED"));
	// add proper message
	String maxDefStr = format(colDef.getMaxType(), colDef.getMaxLength(), colDef.getMaxScale());
	String expectDefStr = DatabaseType.getDatabaseType(colDef.getMaxType(), colDef.getMaxLength(), colDef.getMaxScale(), di);
	String dbDefStr = colDef.getDbDefinition();  
	MXException info = new MXExceptionWithDefault("system", "validate05a", 
		"{0}, Maximo definition is {1}, expected database definition is {2}, actual definition is {3}", 
		new Object[] {key, maxDefStr, expectDefStr, dbDefStr });
	icm.addToList(info);
	rc.report(new Report(icm, di, r));
    }

    private boolean compatibleTypes(ColumnData colDef) throws Exception
    {
	String maxType = colDef.getMaxType();
	String nativeType = colDef.getDbType();
	Integer length = colDef.getMaxLength();

	// Name comparison is case-insensitive on the database side, but the equivalence aliases are
	// matched exactly against the lower-case maxEquiv strings.
	String maxEquiv = DatabaseType.getDatabaseTypeOnly(maxType, length.intValue(), di);
	// define equivalences between DB types reported by different drivers
	// as they are not consistent.
	return (nativeType.equalsIgnoreCase(maxEquiv)) || 
	    (maxEquiv.equals("long varchar") && nativeType.equalsIgnoreCase("long")) ||
	    (maxEquiv.equals("integer") && nativeType.equalsIgnoreCase("int")) ||
	    (maxEquiv.equals("double precision") && nativeType.equalsIgnoreCase("double")) ||
	    (maxEquiv.equals("clob (1G) logged") && nativeType.equalsIgnoreCase("clob")) ||
	    (maxEquiv.equals("blob (1G) logged") && nativeType.equalsIgnoreCase("blob")) ||
	    (maxEquiv.equals("double precision") && nativeType.equalsIgnoreCase("float")); // float equivalent
    }

    /**
     * Builds two ordered updates, first the cfg table and then the live table, so both hold the
     * same definition.
     */
    private Repair matchDbType(String tbname, String colname, String maxtype, int length, int scale) throws SQLException
    {
	MultiStepRepair msr = new MultiStepRepair();
	Connection dc = di.getConnection();
	if(di.isPreMerlin())
	{
	    // Change all values in the maxsyscolscfg and maxsyscolumns tables
	    String upd = "Update maxsyscolscfg Set maxtype = '<maxtype>', length=<length>, scale=<scale> Where tbname = '<tbname>' And name = '<colname>' ";
	    upd = StringUtility.replaceAll(upd, 
		    new Object[] { "<maxtype>", maxtype, "<length>", length, "<scale>", scale, "<tbname>", tbname, "<colname>", colname });
	    msr.add(new RepairSQL(dc, upd));
	    // The same statement is reused with only the first table name swapped, so both updates
	    // share identical values.
	    upd = upd.replaceFirst("maxsyscolscfg", "maxsyscolumns");
	    msr.add(new RepairSQL(dc, upd));
	}
	else
	{
	    // Change all values in the maxattributecfg and maxattribute tables
	    String upd = "Update maxattributecfg Set maxtype = '<maxtype>', length=<length>, scale=<scale> Where objectname = '<tbname>' And attributename = '<colname>' ";
	    upd = StringUtility.replaceAll(upd, 
		    new Object[] { "<maxtype>", maxtype, "<length>", length, "<scale>", scale, "<tbname>", tbname, "<colname>", colname });
	    msr.add(new RepairSQL(dc, upd));	
	    upd = upd.replaceFirst("maxattributecfg", "maxattribute");
	    msr.add(new RepairSQL(dc, upd));
	}
	return msr;
    }
}
