// Stand-in for the database-configuration tool's definition of the columns a query selects.
package com.ibm.tivoli.maximo.dbmanage.statement;

public class AttributeStorageDefinition {
	private final String[] names;
	private final AttributeClass[] classes;

	public AttributeStorageDefinition(String[] names) {
		this(names, null);
	}

	public AttributeStorageDefinition(String[] names, AttributeClass[] classes) {
		this.names = names;
		this.classes = classes;
	}

	public String getSelectColumns() {
		return String.join(", ", names);
	}

	String[] getNames() {
		return names;
	}

	AttributeClass getAttributeClass(int i) {
		return classes == null ? AttributeClass.String : classes[i];
	}
}
