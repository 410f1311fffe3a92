/*
 * Loads Oracle column definitions for the Maximo tables in the configured schema from the data
 * dictionary with a single query. It adds them to the base class's shared map, where they are
 * compared against the Maximo attribute definitions.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;
import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

import java.sql.SQLException;
import java.util.List;

public class OracleTableColumnData extends TableColumnData
{

	public OracleTableColumnData(DatabaseInformation di, ReportCollector rc) 
	{
		super(di, rc);
	}

	/**
	 * The query's length prefers char_length for columns using character semantics, then
	 * DATA_LENGTH when there is no numeric precision, else DATA_PRECISION. So VARCHAR2(100 CHAR)
	 * gives 100, NUMBER(12,2) gives 12, and a DATE gives its DATA_LENGTH.
	 */
	@Override
	protected void loadDatabaseDefinitions() throws SQLException 
	{
	// only columns of tables in this schema that are Maximo tables, excluding ROWSTAMP
	String query = "Select C.TABLE_NAME as tabname, COLUMN_NAME as colname, COLUMN_ID as colno, DATA_TYPE as typename, " +
	                "case when char_used = 'C' " + 
	                "then char_length " + 
	                "when DATA_PRECISION is null " +
	                "then DATA_LENGTH " +
	                "else DATA_PRECISION " +
	                "end as length, " +
			   "DATA_SCALE as scale, case when NULLABLE = 'N' then 1 else 0 end as required " + 
			"From ALL_TAB_COLUMNS C, ALL_TABLES O " + 
			"Where C.OWNER = '" + di.getSchema() + "' " + 
			"And C.OWNER = O.OWNER " + 
			"And C.TABLE_NAME = O.TABLE_NAME " + 
			"And C.COLUMN_NAME != 'ROWSTAMP' " + 
			"and c.table_name in (Select tablename From maxtable) ";
        
	// Rows are read through dbDef, so each query alias must match one of its seven names and
	// types.
	List<AttributeStorage> dbDefinitions = SQLUtility.selectAll(di.getConnection(), query, dbDef);
        
        for(AttributeStorage as: dbDefinitions)
        {
        	// A table in maxtable with no persistent attributes has no entry from
        	// loadMaximoDefinitions, so its columns get one here.
        	TableData td = tableColumnData.computeIfAbsent(as.getString("tabname"), TableData::new);
        	td.addDatabaseDefinition(as.getString("colname"), as.getString("typename"), as.getInt("length"), as.getInt("scale"), as.getBoolean("required"), 0);
        }
	}
}
