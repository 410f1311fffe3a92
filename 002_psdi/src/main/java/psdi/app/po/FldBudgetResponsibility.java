package psdi.app.po;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;

/**
 * <b>Title:</b> FldBudgetResponsibility.java<br>
 * <b>Description:</b> Relationship to Person object based on the db field
 */
public class FldBudgetResponsibility extends MAXTableDomain
{
	/**
	 * Lookup relationship to PERSON object based on this attribute.
	 */
	public FldBudgetResponsibility(MboValue mbv)
	{
		super(mbv);
		// The relationship is keyed on whatever attribute this domain is bound to, so one class
		// can serve several person fields.
		String targetAttrs[] =
		{ mbv.getAttributeName() };
		String localAttrs[] =
		{ "PERSONID" };
		setRelationship("PERSON", "personid = :" + mbv.getAttributeName());
		setLookupKeyMapInOrder(targetAttrs, localAttrs);
		setErrorMessage("budget", "invalidResponsibility");
	}
}
