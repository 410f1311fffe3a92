// Stands in for the asset server's map of requested OSLC properties, keyed by {namespace}name, in request order.
package com.ibm.tivoli.maximo.oslc.provider;

import java.util.LinkedHashMap;

public class OslcPropMap extends LinkedHashMap<String, OslcResourceProperty>
{
}
