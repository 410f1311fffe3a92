// Stand-in for the database-configuration tool's storage class of a selected column.
package com.ibm.tivoli.maximo.dbmanage.statement;

public enum AttributeClass {
	String, Integer, Long, Boolean
}
