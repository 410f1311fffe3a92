/*
 * Collects the columns of one table from two sources, Maximo metadata and the database catalogue,
 * and merges them into one ColumnData per column. Both add methods go through getColumn, which
 * upper-cases the name so that wonum and WONUM reach the same entry. The required flag and the
 * attribute and column numbers are accepted but not stored.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.dbmanage.statement.AttributeClass;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorageDefinition;

import java.util.Collection;
import java.util.TreeMap;

/**
 * The columns of one table, each holding its Maximo and database definitions under the upper-case
 * column name.
 */
public class TableData
{
    /**
     * Describes the rows read for Maximo definitions: seven attributes, with each type matched by
     * position to its name.
     */
    public static final AttributeStorageDefinition MAXTYPEDEF = new AttributeStorageDefinition(
	    new String[] { "entityname", "columnname", "maxtype", "length", "scale", "required", "attributeno" },
	    new AttributeClass[] { AttributeClass.String, AttributeClass.String, AttributeClass.String, AttributeClass.Integer,
		    AttributeClass.Integer, AttributeClass.Boolean, AttributeClass.Integer });

    private String tableName;

    private TreeMap<String,ColumnData> columns = new TreeMap<String,ColumnData>();

    public TableData(String tableName)
    {
	this.tableName = tableName;
    }

    public void addMaximoDefinition(String columnName, String maxType, Integer length, Integer scale, boolean required, Integer attributeNo)
    {
	getColumn(columnName).setMaximoDefinition(maxType, length, scale);
    }

    public void addDatabaseDefinition(String columnName, String dbType, Integer length, Integer scale, boolean required, int colNo)
    {
	getColumn(columnName).setDatabaseDefinition(dbType, length, scale);
    }

    public Collection<ColumnData> getColumnData()
    {
	// Returns the map's live values view, in ascending upper-case column name order.
	return columns.values();
    }

    private ColumnData getColumn(String columnName)
    {
	// The upper-cased name is also the name given to ColumnData, so every stored column name is
	// upper case.
	String key = columnName.toUpperCase();
	ColumnData cd = columns.get(key);
	if(cd == null) {
	    cd = new ColumnData(tableName, key);
	    columns.put(key, cd);
	}
	return cd;
    }
}
