package psdi.webclient.beans.linear;

/**
 * Where a data set's rows come from: the bean (table) that shows them, the relationship from the
 * parent record, the attribute that identifies an item and the relationship that a row's info
 * message template reads (none: the row itself).
 */
public class DataSetInfo {

	public String beanId;
	public String relationship;
	public String idAttr;
	public String infoRelationship;

	/**
	 * Arguments are stored as given, with no checks. A null infoRelationship means a row's
	 * template reads the row itself.
	 */
	public DataSetInfo(String beanId, String relationship, String idAttr, String infoRelationship) {
		this.beanId = beanId;
		this.relationship = relationship;
		this.idAttr = idAttr;
		this.infoRelationship = infoRelationship;
	}
}
