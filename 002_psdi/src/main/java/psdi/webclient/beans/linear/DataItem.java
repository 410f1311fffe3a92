package psdi.webclient.beans.linear;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * One item of a data set: the rows that share its id.
 */
public class DataItem {

	private String id;
	private List<MboRemote> elements = new ArrayList<MboRemote>();

	public DataItem(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void addElement(DataSet set, MboRemote mbo, LvcInfoMsgUtil lvcInfoMsgUtil) throws MXException, RemoteException {
		// Rows are kept in the order they were added, and duplicates are not checked.
		elements.add(mbo);
	}

	public List<MboRemote> getElements() {
		// This returns the list itself, so changes made by a caller show in this item.
		return elements;
	}
}
