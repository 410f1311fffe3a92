// Stands in for the asset server's string helpers.
package com.ibm.tivoli.maximo.util;

public class StringUtil
{
	// The first value that is neither null nor empty, else null.
	public static String firstNonEmpty(String... values)
	{
		for (String v : values)
			if (v != null && v.length() > 0)
				return v;
		return null;
	}
}
