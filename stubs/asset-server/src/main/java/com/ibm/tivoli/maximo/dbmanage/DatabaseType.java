// Stand-in for the database-configuration tool's mapping between dictionary types and native column types.
package com.ibm.tivoli.maximo.dbmanage;

import com.ibm.tivoli.maximo.dbmanage.statement.AttributeClass;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorageDefinition;
import com.ibm.tivoli.maximo.integrity.DatabaseInformation;

public enum DatabaseType {
	ORACLE, SQLSERVER, DB2;

	// maxtype, then the native type that the catalog of each kind reports
	private static final String[][] TYPES = {
		{"ALN", "varchar2", "varchar", "varchar"},
		{"UPPER", "varchar2", "varchar", "varchar"},
		{"LOWER", "varchar2", "varchar", "varchar"},
		{"INTEGER", "number", "int", "integer"},
		{"SMALLINT", "number", "smallint", "smallint"},
		{"BIGINT", "number", "bigint", "bigint"},
		{"DECIMAL", "number", "decimal", "decimal"},
		{"AMOUNT", "number", "decimal", "decimal"},
		{"FLOAT", "float", "float", "double"},
		{"DATE", "date", "date", "date"},
		{"DATETIME", "date", "datetime", "timestamp"},
		{"YORN", "number", "smallint", "smallint"}};

	private static final AttributeStorageDefinition MAXDEF = new AttributeStorageDefinition(
			new String[] {"maxtype", "length", "scale"},
			new AttributeClass[] {AttributeClass.String, AttributeClass.Integer, AttributeClass.Integer});

	public static boolean needScale(String maxType) {
		return "DECIMAL".equals(maxType) || "AMOUNT".equals(maxType);
	}

	public static boolean needLength(String maxType) {
		return needScale(maxType) || varCharMultipleAffected(maxType);
	}

	public static boolean varCharMultipleAffected(String maxType) {
		return "ALN".equals(maxType) || "UPPER".equals(maxType) || "LOWER".equals(maxType);
	}

	public static int getVarCharColumnLength(int length, DatabaseInformation di) {
		return length * di.getVarCharMultiple();
	}

	public static String getDatabaseTypeOnly(String maxType, int length, DatabaseInformation di) {
		for (String[] type : TYPES) {
			if (type[0].equals(maxType)) {
				return type[di.getType().ordinal() + 1];
			}
		}
		return maxType.toLowerCase();
	}

	public static String getDatabaseType(String maxType, Integer length, Integer scale, DatabaseInformation di) {
		String type = getDatabaseTypeOnly(maxType, length, di);
		if (needScale(maxType)) {
			return type + "(" + length + "," + scale + ")";
		} else if (needLength(maxType)) {
			return type + "(" + getVarCharColumnLength(length, di) + ")";
		}
		return type;
	}

	public static AttributeStorage getMaxDef(DatabaseInformation di, String dbType, Integer length, Integer scale) {
		boolean hasScale = scale != null && scale.intValue() > 0;
		AttributeStorage as = new AttributeStorage(MAXDEF);
		for (String[] type : TYPES) {
			if (type[di.getType().ordinal() + 1].equalsIgnoreCase(dbType) && needScale(type[0]) == hasScale) {
				as.set("maxtype", type[0]);
				break;
			}
		}
		as.set("length", length == null ? 0 : length);
		as.set("scale", scale == null ? 0 : scale);
		return as;
	}
}
