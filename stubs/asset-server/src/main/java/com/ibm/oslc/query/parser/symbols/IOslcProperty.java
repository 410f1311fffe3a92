// Stands in for the OSLC query parser's property of a select or properties clause, e.g. eam:description.
package com.ibm.oslc.query.parser.symbols;

public interface IOslcProperty
{
	public String getName();
}
