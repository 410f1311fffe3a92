/*
 * Records DB2 column definitions for each table listed in maxtable by reading the JDBC metadata of
 * a query on that table. It adds them to the base class's shared map after loadMaximoDefinitions
 * has run, so verifyColumns can compare both sides.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.StringHashSet;
import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class DB2TableColumnData extends TableColumnData
{
	private final static StringHashSet typesWithScale = new StringHashSet(new String [] {"DECIMAL", "DOUBLE"});
	/**
	 * Only DECIMAL and DOUBLE keep a scale, and only these five types keep a length; every other
	 * type is recorded with null for each.
	 */
	private final static StringHashSet typesWithLength = new StringHashSet(new String[] {"VARCHAR FOR BIT DATA", "VARCHAR", "DECIMAL", "DOUBLE", "VARGRAPHIC"});

	public DB2TableColumnData(DatabaseInformation di, ReportCollector rc)
	{
		super(di, rc);
	}


	protected void loadDatabaseDefinitions() throws SQLException 
	{
		Connection dbCon = di.getConnection();
		List<String> maximoTables = SQLUtility.listAllStrings(dbCon, "select tablename from maxtable");
	
		for(String tbname: maximoTables)
		{
			try (Statement s = dbCon.createStatement();
				ResultSet rs = s.executeQuery("select * from " + tbname)) {
				// Only the result's metadata is used; no row is fetched here.
				ResultSetMetaData rsmd = rs.getMetaData();

				// loadMaximoDefinitions created the entry of a table with persistent attributes; any
				// other table gets one here.
				TableData td = tableColumnData.computeIfAbsent(tbname, TableData::new);
				int colCount = rsmd.getColumnCount();
				for (int i = 1; i <= colCount; i++) {
				    // ignore ROWSTAMP
				    if (rsmd.getColumnName(i).equalsIgnoreCase("ROWSTAMP")) 
					continue;
			    
				    String columnName = rsmd.getColumnName(i);
				    String nativeType = rsmd.getColumnTypeName(i);
				    // Precision serves as the length, so DECIMAL(10,2) yields 10 and 2,
				    // VARCHAR(50) yields 50 and null, and INTEGER yields null for both.
				    Integer length = rsmd.getPrecision(i);
				    Integer scale = rsmd.getScale(i);
				    // Only columnNoNulls marks a column as required; unknown nullability counts as
				    // optional.
				    boolean required =  (rsmd.isNullable(i) == ResultSetMetaData.columnNoNulls);
			    
				    // Keep length and scale only for the types that carry them.
				    if(!typesWithLength.contains(nativeType)) 
					length = null;
				    if(!typesWithScale.contains(nativeType)) 
					scale = null;
			    
				    td.addDatabaseDefinition(columnName, nativeType, length, scale, required, 0);
				}
			}
		}
	}
}
