/*
 * Keeps one column's Maximo-side and database-side definitions together so a check can compare
 * them. Each side is filled by its package-private setter, which also sets the flag that
 * hasMaximoDef or hasDatabaseDef reports. A side that is never set keeps null values and a false
 * flag.
 */
package com.ibm.tivoli.maximo.integrity.check;

import psdi.util.DoubleUcaseKey;

/**
 * One column's Maximo definition (maxtype, length, scale) and database definition (native type,
 * length, scale); either is missing until it is set.
 */
public class ColumnData
{
    private String tableName;
    private String columnName;

    private boolean maximoDef = false;
    private String maxType;
    private Integer maxLength;
    private Integer maxScale;

    private boolean databaseDef = false;
    private String dbType;
    private Integer dbLength;
    private Integer dbScale;

    public ColumnData(String tableName, String columnName)
    {
	this.tableName = tableName;
	this.columnName = columnName;
    }

    void setMaximoDefinition(String maxType, Integer length, Integer scale)
    {
	maximoDef = true;
	this.maxType = maxType;
	this.maxLength = length;
	this.maxScale = scale;
    }

    void setDatabaseDefinition(String dbType, Integer length, Integer scale)
    {
	databaseDef = true;
	this.dbType = dbType;
	this.dbLength = length;
	this.dbScale = scale;
    }

    public DoubleUcaseKey getKey()
    {
	// Builds a new key object on each call, from the table and column names.
	return new DoubleUcaseKey(tableName, columnName);
    }

    public boolean hasMaximoDef()
    {
	return maximoDef;
    }

    public boolean hasDatabaseDef()
    {
	return databaseDef;
    }

    public String getTableName()
    {
	return tableName;
    }

    public String getColumnName()
    {
	return columnName;
    }

    public String getMaxType()
    {
	return maxType;
    }

    public Integer getMaxLength()
    {
	return maxLength;
    }

    public Integer getMaxScale()
    {
	return maxScale;
    }

    public String getDbType()
    {
	return dbType;
    }

    public Integer getDbLength()
    {
	return dbLength;
    }

    public Integer getDbScale()
    {
	return dbScale;
    }

    /**
     * For example NUMBER(10,2), VARCHAR2(20) or INTEGER.
     */
    public String getDbDefinition()
    {
	// When dbLength is null, only the bare type is returned, even if a scale is set. A scale is
	// appended only after a length: NUMBER with length 10 and scale 2 traces to NUMBER(10,2).
	if(dbLength == null)
	    return dbType;
	return dbType + "(" + dbLength + (dbScale == null ? "" : "," + dbScale) + ")";
    }
}
