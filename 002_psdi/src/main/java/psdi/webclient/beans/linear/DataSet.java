package psdi.webclient.beans.linear;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The rows of one relationship of a parent record, as the items that a linear view shows.
 */
class DataSet {

	protected LinearClientSession session;
	protected MboRemote parentMbo;
	protected DataSetInfo setInfo;
	protected DataSet parent;
	protected String idAttr;
	protected MboSetRemote mboSet;
	protected boolean loaded = false;
	protected List<DataItem> items = new ArrayList<DataItem>();
	protected LvcInfoMsgUtil lvcInfoMsgUtil;

	public DataSet(LinearClientSession session, MboRemote parentMbo, DataSetInfo setInfo, DataSet parent)
			throws RemoteException, MXException {
		this.session = session;
		this.parentMbo = parentMbo;
		this.setInfo = setInfo;
		this.parent = parent;
		// idAttr is read from setInfo once, here. Later changes to setInfo.idAttr do not reach
		// this set.
		this.idAttr = setInfo.idAttr;
		this.lvcInfoMsgUtil = new LvcInfoMsgUtil(setInfo.infoRelationship);
	}

	/**
	 * Opens the relationship's set from the parent record (none without a parent record).
	 */
	public void loadData() throws MXException, RemoteException {
		// Without a parent record, mboSet stays null, yet the set still counts as loaded. Code
		// after loadData must therefore allow for a null mboSet.
		if (parentMbo != null)
			mboSet = parentMbo.getMboSet(setInfo.relationship);
		loaded = true;
	}

	public List<DataItem> getItems() {
		return items;
	}

	/**
	 * A table that owns its data source has the data source's id.
	 */
	protected String getControlInstanceName(String beanId) {
		return beanId;
	}

	/**
	 * The displayrowsperpage of the control in the app's presentation.
	 */
	protected int getRowsPerPageFromPresentation(String controlInstanceName) {
		Element presentation = session.getWebClientSession().getCurrentApp().getAppDescriptor().getPresentationElement();
		// Searches every element of the presentation in document order, and the first one with
		// this id is used.
		NodeList all = presentation.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			if (controlInstanceName.equals(e.getAttribute("id")))
				return Integer.parseInt(e.getAttribute("displayrowsperpage"));
		}
		// No element has this id.
		return 0;
	}
}
