/*
 * Loads SQL Server column definitions for the Maximo tables owned by dbo from the system catalog
 * tables. It adds them to the shared map that verifyColumns compares against Maximo's attribute
 * definitions.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;
import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

import java.sql.SQLException;
import java.util.List;

public class SQLServerTableColumnData extends TableColumnData
{

	public SQLServerTableColumnData(DatabaseInformation di, ReportCollector rc) 
	{
		super(di, rc);
	}

	@Override
	protected void loadDatabaseDefinitions() throws SQLException 
	{       
        // Table and column names are upper-cased, and the table name is matched in that form
        // against maxtable. Length falls back to C.length when precision is null. Required is 1 -
        // isnullable, so a nullable column (1) gives 0 and a NOT NULL column (0) gives 1.
        String query = "Select upper(O.name) as tabname, upper(C.name) as colname, C.colid as colno, T.name as typename, " +
        	            "case when C.prec is not null then C.prec else C.length end as length, " + 
        	            "C.scale as scale, (1 - C.isnullable) as required " + 
        			"From dbo.syscolumns C, dbo.sysobjects O, dbo.systypes T " +
        			"Where O.type = 'U' And user_name(O.uid) = 'dbo' " +
        			"And C.id = O.id " +
        			"And C.xtype = T.xtype " +
       			 	"And C.usertype = T.usertype " +
        			"And C.name <> 'rowstamp' " +
        			"and upper(O.name) in (Select tablename From maxtable)";


		// The aliases must match dbDef's names for the rows to map into AttributeStorage.
		List<AttributeStorage> dbDefinitions = SQLUtility.selectAll(di.getConnection(), query, dbDef);
        
        for(AttributeStorage as: dbDefinitions)
        {
        	// A table with no persistent attributes has no entry from loadMaximoDefinitions, so
        	// its columns get one here and are reported as known only to the database.
        	TableData td = tableColumnData.computeIfAbsent(as.getString("tabname"), TableData::new);
        	td.addDatabaseDefinition(as.getString("colname"), as.getString("typename"), as.getInt("length"), as.getInt("scale"), as.getBoolean("required"), 0);
        	
        }

    }
}
