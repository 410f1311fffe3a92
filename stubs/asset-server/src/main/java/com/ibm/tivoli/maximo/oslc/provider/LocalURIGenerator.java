// Stands in for the asset server's generator of local resource URIs.
package com.ibm.tivoli.maximo.oslc.provider;

public class LocalURIGenerator
{
}
