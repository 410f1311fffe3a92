// Stands in for the web client's component of class-specification values.
package psdi.webclient.system.controller;

public class DynamicAttributeComponent
{
    public static final String[] CLASSSPECVALUEATTRIBUTES = { "alnvalue", "numvalue", "tablevalue" };
}
