// Stand-in for the database-configuration tool's set of strings.
package com.ibm.tivoli.maximo.dbmanage;

import java.util.Arrays;
import java.util.HashSet;

public class StringHashSet extends HashSet<String> {
	private static final long serialVersionUID = 1L;

	public StringHashSet(String[] values) {
		super(Arrays.asList(values));
	}
}
