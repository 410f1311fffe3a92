package psdi.webclient.beans.linear;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import psdi.util.MXException;
import psdi.webclient.system.controller.ControlInstance;

/**
 * Shows a linear view's items: the page of rows of the table that the presentation names, grouped
 * by the id attribute, read again each time the page is drawn.
 */
public class GroupedChildrenControl extends ControlInstance {

	private List<DataItem> items = new ArrayList<DataItem>();

	public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		ControlInstance table = getPage().getControlInstance(getProperty("table"));
		try {
			// A new data set is built on every render, so the items follow the app bean's current
			// record each time the page is drawn.
			GroupedChildrenDataSet set = new GroupedChildrenDataSet(new LinearClientSession(wcs), getPage().getAppInstance().getAppBean().getMbo(),
					new DataSetInfo(table.getId(), table.getProperty("relationship"), getProperty("idattribute"), null), null);
			set.loadData();
			items = set.getItems();
		}
		catch (MXException | RemoteException e) {
			// The throws clause of render allows only reflection exceptions, so MXException and
			// RemoteException are wrapped in one.
			throw new InvocationTargetException(e);
		}
		return super.render();
	}

	public List<DataItem> getItems() {
		return items;
	}
}
